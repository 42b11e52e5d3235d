/*
 * Holds one stage's song: the asset file to play and the title to spell.
 */
package com.lorvoria.guessmusic.model;

/**
 * 一关的歌曲：音频文件名与歌名
 */
public class Question {
	private String fileName;
	private String name;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Needs setName first; with no name set this throws.
	 */
	public int getNameLength() {
		return name.length();
	}

	public char[] getNameChars() {
		return name.toCharArray();
	}
}
