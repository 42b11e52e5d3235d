/*
 * Public mutable fields, so the grid and its listeners share one object per word.
 */
package com.lorvoria.guessmusic.model;

import android.widget.Button;

/**
 * 一个文字按钮：答案框或备选文字
 */
public class WordItem {
	public Button button;
	// 空的答案框没有文字
	public String text = "";
	public boolean visible;
	// 备选文字在列表中的位置
	public int index;
}
