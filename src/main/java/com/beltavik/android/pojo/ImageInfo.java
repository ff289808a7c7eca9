/*
 * Image path with an integer width and height; this class does not extend BaseModel.
 */
package com.beltavik.android.pojo;

/**图片信息(json)
 *
 */
public class ImageInfo{
    public String path;
    public int width;
    public int height;
}
