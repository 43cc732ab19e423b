/*
 * Named group of image items; count is not derived from imageList.
 */
package com.belreria.user.dao.entity;

import java.util.List;

public class ImageBucket {
  public int count = 0;
  public String bucketName;
  public List<ImageItem> imageList;
}
