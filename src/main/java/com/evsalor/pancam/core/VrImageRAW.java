/*
 * Holds one raw image as byte arrays keyed by plane, sized from a numeric format code and the
 * image dimensions. init must run first: it stores the width, height and format and allocates
 * either one packed buffer (formats 148 and 149) or separate Y, U and V buffers (150 and 151).
 * putData then copies bytes from a ByteBuffer into those arrays, and getData hands them out.
 * calculateDataSize is the single size rule used by all of these.
 */
package com.evsalor.pancam.core;

import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchNotSupportedException;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;


@SuppressWarnings("unused")
public class VrImageRAW{
	
    public static final int VR_RAW_IMAGE_KEY_A_RGB = 1;

    public static final int VR_RAW_IMAGE_KEY_RGB_A = 2;

    public static final int VR_RAW_IMAGE_KEY_YUV_Y = 17;

    public static final int VR_RAW_IMAGE_KEY_YUV_U = 18;

    public static final int VR_RAW_IMAGE_KEY_YUV_V = 19;
	
    /**
     * Maps a plane key to its byte array; empty until init succeeds, so getData and putData throw
     * for every key before then.
     */
    private Map<Integer, byte[]> imageData = new HashMap<Integer, byte[]>();
    private int imageW;
    private int imageH;
    private int format;
	
	
    /**
     * The format is stored before the switch, so an unsupported code is still kept in this.format
     * after the exception, and a later putData(ByteBuffer) then throws IchNotSupportedException.
     */
    public boolean init(int format, int imageW, int imageH) throws IchInvalidArgumentException, IchGLFormatNotSupportedException {
        if(imageW <= 0 || imageH <= 0){
            throw new IchInvalidArgumentException("The imageW and imageH must be greater than zero.");
        }
        this.imageW = imageW;
        this.imageH = imageH;
        this.format = format;
        VrLogger.logI("vrImage_init","imageW: "+imageW+", imageH: "+imageH);
		int dataSize = 0;
		byte[] p = null;
		switch(this.format){
		// packed formats, 4 bytes per pixel in a single buffer
		case 148:
		case 149:
		{
			dataSize = calculateDataSize(format, 0, imageW, imageH);
			p = new byte[dataSize];
			// 148 is stored under A_RGB and 149 under RGB_A, and the map is cleared first so that
			// this one key is the only entry.
			int imageKey = this.format == 148 ? VR_RAW_IMAGE_KEY_A_RGB : VR_RAW_IMAGE_KEY_RGB_A;
			imageData.clear();
			imageData.put(imageKey, p);
			return true;
		}
		// planar YUV formats, one buffer per plane
		case 150:
		case 151:
		{
			// For a 4x2 image, format 150 gives Y 8, U 2 and V 2 bytes, while format 151 gives Y
			// 8, U 4 and V 4.
			int dataSizeY = calculateDataSize(format, VR_RAW_IMAGE_KEY_YUV_Y, imageW, imageH);
			int dataSizeU = calculateDataSize(format, VR_RAW_IMAGE_KEY_YUV_U, imageW, imageH);
			int dataSizeV = calculateDataSize(format, VR_RAW_IMAGE_KEY_YUV_V, imageW, imageH);
			byte[] pY = new byte[dataSizeY];
			byte[] pU = new byte[dataSizeU];
			byte[] pV = new byte[dataSizeV];
			imageData.put(VR_RAW_IMAGE_KEY_YUV_Y, pY);
			imageData.put(VR_RAW_IMAGE_KEY_YUV_U, pU);
			imageData.put(VR_RAW_IMAGE_KEY_YUV_V, pV);

			return true;
		}
		default:
		{
			throw new IchGLFormatNotSupportedException("This format not supported by VrImage, index: " + this.format);
		}
		}
    }
	
    /**
     * Reads the planes in key order from the buffer's current position; each inner putData
     * advances that position by the bytes it copies, and totalSize minus dataLen is the room left
     * for the next plane.
     */
    public boolean putData(ByteBuffer buffer) throws IchInvalidArgumentException, IchNotSupportedException {

		int totalSize = buffer.remaining();
		int dataLen = 0;
		switch(this.format){
		case 148:
		{
			return putData(VR_RAW_IMAGE_KEY_A_RGB, buffer, totalSize);
		}
		case 149:
		{
			return putData(VR_RAW_IMAGE_KEY_RGB_A, buffer, totalSize);
		}
		case 150:
		case 151:
		{
			int dataSizeY = calculateDataSize(format, VR_RAW_IMAGE_KEY_YUV_Y, imageW, imageH);
			int dataSizeU = calculateDataSize(format, VR_RAW_IMAGE_KEY_YUV_U, imageW, imageH);
			if(!putData(VR_RAW_IMAGE_KEY_YUV_Y, buffer, totalSize)){
				return false;
			}
			dataLen += dataSizeY;
			if(!putData(VR_RAW_IMAGE_KEY_YUV_U, buffer, totalSize - dataLen)){
				return false;
			}

			// For 151 the position is set to dataSizeY, the offset where U began, so V is filled
			// from those same bytes and dataLen stays at dataSizeY for V's size check; for 150 V
			// follows U directly.
			if(this.format == 151){
				buffer.position(dataSizeY);
			}else{
				dataLen += dataSizeU;
			}

			if(!putData(VR_RAW_IMAGE_KEY_YUV_V, buffer, totalSize - dataLen)){
				return false;
			}
			return true;
		}
		default:
		{
			throw new IchNotSupportedException("The image format is not supported by evsalor VR SDK");	
		}
		}
    }

    /**
     * A buffer one byte short is accepted. With dataSize 8, a bufSize of 7 copies 7 bytes, 6
     * throws, and 20 copies 8. The size check runs before the key lookup.
     */
    public boolean putData(int key, ByteBuffer buffer, int bufSize) throws IchInvalidArgumentException {
		int dataSize = calculateDataSize(format, key, imageW, imageH);
		if(dataSize > (bufSize + 1)){
			throw new IchInvalidArgumentException("The buffer does not contains enough data."); 
		}

		int getSize = (dataSize == (bufSize + 1)) ? bufSize : dataSize;

		byte[] bufArray = imageData.get(key);
		if(null == bufArray){
			throw new IchInvalidArgumentException("Invalid key, not buffer bounded with image key: " + key);
		}
		buffer.get(bufArray, 0, getSize);
		return true;
    }
	
    /**
     * Returns the array held in the map itself, so writing to it changes this image's data.
     */
    public byte[] getData(int key) throws IchInvalidArgumentException {
		byte[] data = imageData.get(key);
		if(null == data){
			throw new IchInvalidArgumentException("Invalid key, not buffer bounded with image key: " + key);
		}
		return data;
    }
	
    public int getDataSize(int key) {
    	return calculateDataSize(format, key, imageW, imageH);
    }
	
    /**
     * Formats 148 and 149 ignore key and give width*height*4. Every other format, unknown ones
     * included, takes the planar branch, with factor 0.25 only for 150 and 0.5 otherwise. A key
     * other than Y, U or V gives 0 there. The cast truncates, so a 3x3 image in format 150 gets
     * 9*0.25 = 2.25, stored as 2 bytes per chroma plane.
     */
    private int calculateDataSize(int format, int key, int imageW, int imageH){
		int dataSize = 0;
		switch(format){
			case 148:
			case 149:
			{
				dataSize = imageW * imageH * 4;
				break;
			}
			case 150:
			case 151:
			default:
			{
				double factor = format == 150 ? 0.25 : 0.5;
				switch(key){
					case VR_RAW_IMAGE_KEY_YUV_Y:
					{	
						dataSize = imageW * imageH;
						break;
					}
					case VR_RAW_IMAGE_KEY_YUV_U:
					case VR_RAW_IMAGE_KEY_YUV_V:
					{
						dataSize = (int)(imageW * imageH * factor);
						break;
					}
				}
				break;
			}
		}
		return dataSize;
    }
}
