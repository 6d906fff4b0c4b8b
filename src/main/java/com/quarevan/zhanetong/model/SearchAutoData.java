package com.quarevan.zhanetong.model;

/**
 * 搜索联想词
 */
public class SearchAutoData {
	private String content;

	public String getContent() {
		return content;
	}

	public SearchAutoData setContent(String content) {
		this.content = content;
		return this;
	}
}
