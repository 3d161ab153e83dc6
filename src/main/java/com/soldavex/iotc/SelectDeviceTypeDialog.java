/*
 * Full-screen dialog offering five image buttons: IP camera, doorbell, fisheye, DVR and cancel.
 * All five share one click listener, which switches on the view id and forwards to the matching
 * method of the SelectOnClickListener set by the caller. If no listener is set, taps do nothing.
 * The dialog never dismisses itself, so the caller's callbacks must do that.
 */
package com.soldavex.iotc;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;

public class SelectDeviceTypeDialog extends Dialog {

	private ImageButton bellImgBtn,cancelImgBtn,dvrImgBtn,fisheyeImgBtn,ipcImgBtn;
	
	private SelectOnClickListener mSelectOnClickListener;
	public SelectDeviceTypeDialog(Context context) {
		super(context,R.style.ThemeDialogCustomFullScreen);
		mSelectOnClickListener = null;
		this.setContentView(R.layout.select_devicetype_dialog);
		// Resizing the window after the content is set makes the dialog fill the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ipcImgBtn = (ImageButton)findViewById(R.id.btn_devicetype_ipc);
		bellImgBtn = (ImageButton)findViewById(R.id.btn_devicetype_bell);
		fisheyeImgBtn = (ImageButton)findViewById(R.id.btn_devicetype_fisheye);
		dvrImgBtn = (ImageButton)findViewById(R.id.btn_devicetype_dvr);
		cancelImgBtn = (ImageButton)findViewById(R.id.btn_devicetype_cancel);
		// mOnClickListener is already assigned here because field initializers run before the rest
		// of the constructor body.
		ipcImgBtn.setOnClickListener(mOnClickListener);
		bellImgBtn.setOnClickListener(mOnClickListener);
		fisheyeImgBtn.setOnClickListener(mOnClickListener);
		dvrImgBtn.setOnClickListener(mOnClickListener);
		cancelImgBtn.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_devicetype_ipc:
			if(mSelectOnClickListener!=null){
				mSelectOnClickListener.onClckIpc();
			}
				break;
			case R.id.btn_devicetype_bell:
				if(mSelectOnClickListener!=null){
					mSelectOnClickListener.onClckBell();
				}
				break;
			case R.id.btn_devicetype_fisheye:
				if(mSelectOnClickListener!=null){
					mSelectOnClickListener.onClckFisheye();
				}
				break;
			case R.id.btn_devicetype_dvr:
				if(mSelectOnClickListener!=null){
					mSelectOnClickListener.onClckDvr();
				}
				break;
			case R.id.btn_devicetype_cancel:
				if(mSelectOnClickListener!=null){
					mSelectOnClickListener.onClckCancel();
				}
				break;
			default:
				break;
				
			}
		}
	};
	
	/**
	 * May be called after construction; the shared click listener reads this field on each tap.
	 */
	public void setSelectOnClickListener(SelectOnClickListener selectOnClickListener){
		this.mSelectOnClickListener = selectOnClickListener;
	}
	
	/**
	 * One callback per button; the caller decides what each choice does, including closing the
	 * dialog.
	 */
	public interface SelectOnClickListener{
		public void onClckIpc();
		public void onClckBell();
		public void onClckFisheye();
		public void onClckDvr();
		public void onClckCancel();
	}
}
