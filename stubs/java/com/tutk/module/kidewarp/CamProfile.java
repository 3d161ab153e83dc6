// Stand-in for the vendor fisheye dewarp module (TUTK KIDewarp): the lens profile handed to the native dewarp code.
package com.tutk.module.kidewarp;

public class CamProfile {
	public float VisualAngle;
	public float CutOff;
	public float RSPH;
	public int Radius;
	public float X0;
	public float Y0;
}
