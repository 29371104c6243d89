/*
 * Shows a popup menu dialog from a layout, placed by gravity and optional dp offsets, and wires
 * every item view listed in a resource array to one click handler. A click forwards the clicked
 * view's id to the registered ItemSelectListener, if any, and then dismisses the dialog, so each
 * use of the menu ends after one selection.
 */
package com.raldenia.BestBatterySaver.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldenia.BestBatterySaver.R;
import com.raldenia.BestBatterySaver.prefs.Prefs;
import com.raldenia.BestBatterySaver.ui.util.DisplayUtil;

/**
 * 
 * 弹出菜单
 * 
 */
public class OptionDialog extends Dialog implements View.OnClickListener {

	/**
	 * 对话框中菜单列表事件监听器
	 */
	private ItemSelectListener listener;

	/**
	 * 创建对话框实例
	 * 
	 * @param context
	 *            上下文
	 * @param gravity
	 *            定位
	 * @param animation
	 *            动画
	 * @param layoutId
	 *            布局文件id
	 * @param itemsId
	 *            列表项目资源id
	 * @param offsetY
	 *            Y方向偏移，可以为负值，单位dp
	 * @param offsetX
	 *            X方向偏移，可以为负值，单位dp
	 */
	public OptionDialog(Context context, int gravity, int animation,
			int layoutId, int itemsId, int offsetY, int offsetX) {
		super(context, R.style.PopupMenu);
		setCancelable(false);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		window.setGravity(gravity);
		window.setWindowAnimations(animation);
		setContentView(layoutId);
		boolean show = Prefs.getBoolean(context, "showcase");
		// When the showcase preference is on, the preferences item gets its normal icon on the
		// left and a point drawable on the right; if the layout has no such view, nothing changes.
		if (show) {
			View view = findViewById(R.id.preferences);
			if (view != null) {
				TextView tv = (TextView) view;
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_preferences, 0, R.drawable.point, 0);
			}
		}

		// Offsets are given in dp and converted to pixels; they are applied only when at least one
		// is non-zero, and they shift the window from the edge chosen by gravity.
		if (offsetY != 0 || offsetX != 0) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.x = DisplayUtil.dpToPx(context, offsetX);
			params.y = DisplayUtil.dpToPx(context, offsetY);
			window.setAttributes(params);
		}

		TypedArray items = context.getResources().obtainTypedArray(itemsId);
		for (int i = 0; i < items.length(); i++) {
			int id = items.getResourceId(i, -1);
			View item = findViewById(id);
			item.setOnClickListener(this);
		}

		items.recycle();
	}

	/**
	 * 设置列表项选中事件监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setItemSelectListener(ItemSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		if (listener != null) {
			listener.onItemClick(view.getId());
		}
		dismiss();
	}

	/**
	 * 
	 * 菜单列表项点击事件
	 * 
	 */
	public interface ItemSelectListener {

		/**
		 * 列表项被选中
		 * 
		 * @param index
		 *            被点击项的视图id
		 */
		public void onItemClick(int index);
	}
}
