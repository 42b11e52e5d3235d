/*
 * Shows a list of WordItems in a grid, building one button per item the first time it is drawn and
 * returning that same button on every later draw. Taps on any button go to the one
 * WordClickListener, with the tapped item. updateData keeps the caller's list itself rather than a
 * copy and redraws, so the grid and the caller work on the same item objects and buttons.
 */
package com.lorvoria.guessmusic.myui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.lorvoria.guessmusic.model.WordClickListener;
import com.lorvoria.guessmusic.model.WordItem;
import com.lorvoria.guessmusic.util.ViewUtils;
import com.quchangli.superguesssong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 备选文字面板，每个文字一个按钮
 */
public class MyGridView extends GridView {
	private List<WordItem> items = new ArrayList<WordItem>();
	private WordClickListener listener;

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final WordItem item = items.get(position);
			// 每个文字只建一次按钮，之后一直用它
			if (item.button == null) {
				item.button = ViewUtils.inflateView(getContext(),
						R.layout.self_ui_gridview_item).findViewById(R.id.item_btn);
				item.button.setText(item.text);
				// visible and index are set only when the button is built, so index keeps the
				// position the item was first drawn at, even if a later list puts it elsewhere.
				item.visible = true;
				item.index = position;
				item.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is read at click time, so one set after the buttons exist
						// still gets their taps.
						if (listener != null) {
							listener.onWordClick(item);
						}
					}
				});
			}
			return item.button;
		}
	};

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(adapter);
	}

	public void setOnWordClickListener(WordClickListener listener) {
		this.listener = listener;
	}

	public void updateData(List<WordItem> list) {
		items = list;
		adapter.notifyDataSetChanged();
	}
}
