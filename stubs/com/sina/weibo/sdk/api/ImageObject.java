// Stands in for the Weibo SDK's ImageObject: a shared picture.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String identify;
    public byte[] imageData;
}
