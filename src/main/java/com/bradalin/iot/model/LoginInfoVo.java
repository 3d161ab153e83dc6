/*
 * Holds the user and camera list of a login result, with plain getters and setters; both stay null
 * until set.
 */
package com.bradalin.iot.model;

import java.util.List;

public class LoginInfoVo {

    private UserVo user;
    private List<CameraInfoVo> cameras;
    public UserVo getUser() {
        return user;
    }

    public List<CameraInfoVo> getCameras() {
        return cameras;
    }

    public void setCameras(List<CameraInfoVo> cameras) {
        this.cameras = cameras;
    }

    public void setUser(UserVo user) {
        this.user = user;
    }


}
