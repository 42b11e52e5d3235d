/*
 * Callback that a word button hands its WordItem to when tapped.
 */
package com.lorvoria.guessmusic.model;

/**
 * 备选文字点击监听
 */
public interface WordClickListener {
	void onWordClick(WordItem item);
}
