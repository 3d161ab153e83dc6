/*
 * Holds a device's model, vendor, version and two flash sizes, and converts them to and from one
 * fixed byte layout: 16 bytes of model text, 16 bytes of vendor text, then version, total_flash
 * and free_flash as 4-byte little-endian ints. bytes_to_class builds a new object from such a
 * buffer, and class_to_bytes writes an object back into a 44-byte array of the same shape.
 */
package com.soldavex.iotc.setting;

public class DeviceInformation {
	/**
	 * Both methods, and Setting_State.bytes_to_class, size their text copies from these widths, so
	 * changing one shifts every offset after it.
	 */
	public static int MODEL_LENGTH = 16;
	public static int VENDOR_LENGTH = 16;
	public String model = "model_test";
	public String vendor = "vendor_test";
	 
	public int version=140000;

	public int total_flash= 1000;
	public int free_flash= 1000;
	
	public static DeviceInformation bytes_to_class(byte[] buf){
		int buf_offset= 0;
		
		DeviceInformation device_info = new DeviceInformation();
		// A null buffer, or one shorter than 44 bytes, gives back an object still holding the
		// field defaults instead of failing.
		if(buf == null || buf.length < MODEL_LENGTH + VENDOR_LENGTH + 12)
			return device_info;
		buf_offset = 0;
		byte[] model = new byte[MODEL_LENGTH];
		for (int i=0; i<MODEL_LENGTH ; i++)
			model[i] = buf[buf_offset + i];
		buf_offset += MODEL_LENGTH;
		// new String uses the platform default charset and keeps any zero padding bytes as
		// characters.
		device_info.model = new String(model);
		
		byte[] vendor = new byte[VENDOR_LENGTH];
		for (int i=0; i<VENDOR_LENGTH ; i++)
			vendor[i] = buf[buf_offset + i];
		buf_offset += VENDOR_LENGTH;
		device_info.vendor = new String(vendor);
		
		// Masking each byte with 0xff stops sign extension. Example: bytes E0 22 02 00 give
		// 0x000222E0, which is 140000.
		device_info.version = (((int)buf[buf_offset + 3] & 0xff) << 24) | (((int)buf[buf_offset + 2] & 0xff) << 16) | (((int)buf[buf_offset + 1] & 0xff) << 8) | (((int)buf[buf_offset + 0] & 0xff) << 0);
		buf_offset += 4;
		
		device_info.total_flash = (((int)buf[buf_offset + 3] & 0xff) << 24) | (((int)buf[buf_offset + 2] & 0xff) << 16) | (((int)buf[buf_offset + 1] & 0xff) << 8) | (((int)buf[buf_offset + 0] & 0xff) << 0);
		buf_offset += 4;
		device_info.free_flash = (((int)buf[buf_offset + 3] & 0xff) << 24) | (((int)buf[buf_offset + 2] & 0xff) << 16) | (((int)buf[buf_offset + 1] & 0xff) << 8) | (((int)buf[buf_offset + 0] & 0xff) << 0);
		
		return device_info;
	};
	public static byte[] class_to_bytes(DeviceInformation device_info){
		int buf_offset= 0;
		// 44 = 16 model + 16 vendor + 3 × 4-byte ints, the same minimum length that bytes_to_class
		// checks.
		byte[] buf = new byte[4*11];
		
		buf_offset = 0;
		// Text longer than 16 bytes is cut at 16, and shorter text is zero-padded. A multi-byte
		// character can be split at the cut.
		byte[] model =device_info.model.getBytes();
		for (int i=0; i<MODEL_LENGTH ; i++){
			if(i<model.length)
				buf[buf_offset + i] = model[i];
			else
				buf[buf_offset + i] = 0;
		}
			
		
		buf_offset += MODEL_LENGTH;
		
		byte[] vendor = device_info.vendor.getBytes();
		for (int i=0; i<VENDOR_LENGTH ; i++){
			if(i<vendor.length)
				buf[buf_offset + i] = vendor[i];
			else
				buf[buf_offset + i] = 0;
		}
		buf_offset += VENDOR_LENGTH;
		
		// integers are stored little-endian
		int value = device_info.version;
		// Example: 140000 writes E0 22 02 00 into bytes 32–35.
		buf[buf_offset + 3] = (byte)((value >> 24) & 0xFF);
		buf[buf_offset + 2] = (byte)((value >> 16) & 0xFF);
		buf[buf_offset + 1] = (byte)((value >> 8) & 0xFF);
		buf[buf_offset + 0] = (byte)((value >> 0) & 0xFF);
		buf_offset += 4;
		

		value = device_info.total_flash;
		buf[buf_offset + 3] = (byte)((value >> 24) & 0xFF);
		buf[buf_offset + 2] = (byte)((value >> 16) & 0xFF);
		buf[buf_offset + 1] = (byte)((value >> 8) & 0xFF);
		buf[buf_offset + 0] = (byte)((value >> 0) & 0xFF);
		buf_offset += 4;
		
		value = device_info.free_flash;
		buf[buf_offset + 3] = (byte)((value >> 24) & 0xFF);
		buf[buf_offset + 2] = (byte)((value >> 16) & 0xFF);
		buf[buf_offset + 1] = (byte)((value >> 8) & 0xFF);
		buf[buf_offset + 0] = (byte)((value >> 0) & 0xFF);
		return buf;
	}
	
}
