package com.bradalin.iot.model;

/**
 * A camera bound to the account, as listed in the login answer.
 */
public class CameraInfoVo {

    private String uid;
    private String name;
    /**
     * The camera password, AES-encrypted by the server.
     */
    private String password;
    /**
     * True when another user shared this camera with the account.
     */
    private boolean share2Me;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public boolean isShare2Me() {
        return share2Me;
    }
}
