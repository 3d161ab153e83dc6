/*
 * Static facade over the KIDewarp native library. Public wrappers forward bitmaps, camera
 * profiles, mode, scale and pan offsets to private native methods. Three public native GL
 * callbacks are driven by KIRender. The Java class keeps no fields, so all state it acts on is
 * held natively.
 */
package com.tutk.module.kidewarp;

import android.content.Context;
import android.graphics.Bitmap;

public class KIDewarp
{
  /**
   * Loads the library when the class is first initialized, before any native method can be
   * invoked.
   */
  static
  {
    System.loadLibrary("KIDewarp");

  }

  public static String getVerKiCore() {
      return nativeGetVerKiCore();
  }

  public static String getVerKiDewarp() {
      return nativeGetVerKiDewarp();
  }

  public static String getVerKiDewarpAndroid() {
      return nativeGetVerKiDewarpAndroid();
  }
 

  
  /**
   * setMode takes a plain int, and the shown code never converts these constants to it.
   */
  public enum KIDewarpMode {
	  KIDewarp_Orig,
	  KIDewarp_Pano,
	  KIDewarp_Flat,
	  KIDewarp_Sphere;
  }


  private static native void nativeAdjust(Bitmap bitmap,CamProfile cam);

  private static native void nativeCheckAuth(Context context);
  private static native String nativeGetVerKiCore();

  private static native String nativeGetVerKiDewarp();

  private static native String nativeGetVerKiDewarpAndroid();
  
  private static native float[] nativeOffsetTexture(float dx,float dy);

  /**
   * KIRender calls these three from its GLSurfaceView renderer callbacks, so they run on the GL
   * thread with a current context.
   */
  public static native void nativeOnDrawFrame();

  public static native void nativeOnSurfaceChanged(int width, int height);

  public static native void nativeOnSurfaceCreated();
  
  private static native void nativeSetCamProfile(CamProfile cam);

  private static native void nativeSetMode(int mode);

  private static native float nativeSetScale(float value);
  
  private static native Bitmap nativeToCylin(Bitmap bitmap);
  
  private static native void nativeUpdateTexture(Bitmap bitmap);

  public static void adjustCenter(Bitmap bitmap,CamProfile cam) {
      nativeAdjust(bitmap,cam);
  }

  public static void setCamProfile(CamProfile cam) {
	  nativeSetCamProfile(cam);
  }

  public static Bitmap toPano(Bitmap bitmap) {
	  return nativeToCylin(bitmap);
  }
  
  public static void setMode(int mode) {
	  nativeSetMode(mode);
  }
  
  public static void updateFrame(Bitmap bitmap) {
	  nativeUpdateTexture(bitmap);
  }
  
  public static float[] offsetFrame(float dx,float dy) {
	  return nativeOffsetTexture(dx,dy);
  }

  
  public static float setScale(float value) {
	  return nativeSetScale(value);
  }
}
