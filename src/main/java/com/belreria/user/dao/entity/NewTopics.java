/*
 * Holds the three string fields of a new post, picture, poster name and content, each null until
 * its setter runs.
 */
package com.belreria.user.dao.entity;

/**
 * 新建帖子
 */
public class NewTopics {

	/** 图片 */
	private String picture;
	
	/** 贴主名称 */
	private String topicsName;
	
	/** 帖子内容 */
	private String content;

	/**
	 * The picture is held as a string, not as image data.
	 */
	public String getPicture()
	{
		return picture;
	}

	public void setPicture(String picture)
	{
		this.picture = picture;
	}

	public String getTopicsName()
	{
		return topicsName;
	}

	public void setTopicsName(String topicsName)
	{
		this.topicsName = topicsName;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}
	
	
}
