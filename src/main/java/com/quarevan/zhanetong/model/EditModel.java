package com.quarevan.zhanetong.model;

/**
 * 表单的一行:标签、类型与输入内容
 */
public class EditModel {
	private String label;
	private String type;
	private String inputContent;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInputContent() {
		return inputContent;
	}

	public void setInputContent(String inputContent) {
		this.inputContent = inputContent;
	}
}
