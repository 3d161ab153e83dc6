/*
 * Runnable that, on whatever thread runs it, opens an RDT channel over the camera's IOTC session
 * and reports the outcome to every listener the camera holds. It reads the session ID, timeout and
 * IOTC channel from the shared RDTCtrl. It writes the created channel ID back into that RDTCtrl's
 * mChannelID before notifying listeners.
 */
package com.tutk.IOTC;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.utils.LogUtils;

import java.util.List;

class ThreadRDTCreate
  implements Runnable
{
  final RDTCtrl rdtCtrl;

  ThreadRDTCreate(RDTCtrl rdtCtrl)
  {
    this.rdtCtrl = rdtCtrl;
  }
  
  public void run()
  {
    int i = 0;
    // Only a non-negative session ID is passed to RDT_Create; otherwise every listener receives
    // onConnectIOTCError with that negative ID.
    if (this.rdtCtrl.mCamera.getSID() >= 0)
    {
      this.rdtCtrl.mChannelID = RDTAPIs.RDT_Create(this.rdtCtrl.mCamera.getSID(), this.rdtCtrl.mTimeout, this.rdtCtrl.mIOTCChannelID);
      LogUtils.I("RDTCtrl", "ConnectRDTRun --run--mChannelID:" + this.rdtCtrl.mChannelID);
      List listeners = this.rdtCtrl.mCamera.getRDTListeners();
      // The list's monitor is held for the whole loop, each listener is fetched again by index,
      // and null entries are skipped.
      synchronized (listeners)
      {
        while ((i < this.rdtCtrl.mCamera.getRDTListeners().size()) && (i < this.rdtCtrl.mCamera.getRDTListeners().size()))
        {
          InterfaceCtrl.SimpleIRegisterRDTListener listener = (InterfaceCtrl.SimpleIRegisterRDTListener)this.rdtCtrl.mCamera.getRDTListeners().get(i);
          LogUtils.I("RDTCtrl", "[ThreadRDTCreate]-listener = " + listener);
          if (listener != null) {
            listener.onCreateRDTResp(this.rdtCtrl.mCamera, this.rdtCtrl.mChannelID);
          }
          i++;
        }
      }
    }
    else
    {
      LogUtils.E("RDTCtrl", "[ThreadRDTCreate]-mSID = " + this.rdtCtrl.mCamera.getSID());
      List listeners = this.rdtCtrl.mCamera.getRDTListeners();
      synchronized (listeners)
      {
        while ((i < this.rdtCtrl.mCamera.getRDTListeners().size()) && (i < this.rdtCtrl.mCamera.getRDTListeners().size()))
        {
          InterfaceCtrl.SimpleIRegisterRDTListener listener = (InterfaceCtrl.SimpleIRegisterRDTListener)this.rdtCtrl.mCamera.getRDTListeners().get(i);
          LogUtils.I("RDTCtrl", "[ThreadRDTCreate]-listener = " + listener);
          if (listener != null) {
            listener.onConnectIOTCError(this.rdtCtrl.mCamera, this.rdtCtrl.mCamera.getSID());
          }
          i++;
        }
      }
    }
  }
}
