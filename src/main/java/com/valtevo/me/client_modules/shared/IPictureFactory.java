/*
 * PictureController hands loadPicture the bytes it fetched; a null result marks that picture as
 * failed.
 */
package com.valtevo.me.client_modules.shared;

/**
 * Turns picture bytes into the platform's pictures and back.
 */
public interface IPictureFactory {

	/**
	 * @return the decoded picture, or null if the bytes are no picture.
	 */
	public Object loadPicture(byte[] data);

	public Object getEmptyPic();

	public boolean canDecodeImageType(byte imageType);

	public byte[] compressPicture(Object picture);
}
