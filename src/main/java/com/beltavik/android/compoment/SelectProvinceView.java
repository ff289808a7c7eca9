/*
 * Inflates a list of names backed by a ProvinceAdapter and reports a tapped name to a single
 * registered listener. The view's own tag is passed along as the level, so the caller must set an
 * Integer tag before any item is clicked. setData only hands the list to the adapter, which then
 * supplies the rows.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beltavik.android.R;
import com.beltavik.android.adapter.ProvinceAdapter;

import java.util.List;

/**
 * 选择省的控件
 * 
 */
public class SelectProvinceView extends LinearLayout {

	private ListView lvProvince;

	private ProvinceAdapter adapter;

	private OnSelectCityListener listener;

	public SelectProvinceView(Context context) {
		super(context);
		initView();
	}

	public SelectProvinceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parentView = inflater.inflate(R.layout.view_select_province, this);
		lvProvince = (ListView) parentView.findViewById(R.id.lvProvince);

		adapter = new ProvinceAdapter(getContext());
		lvProvince.setAdapter(adapter);

		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast requires the adapter to return String items.
				String name = (String) adapter.getItem(position);
				if (listener != null) {
					// getTag() is cast to Integer and unboxed to the int level, so a null or
					// non-Integer tag throws at this point.
					listener.onSelectCity(name, (Integer) getTag());
				}
			}
		});
	}

	public void setData(List<String> resultList) {
		if (adapter != null) {
			adapter.setData(resultList);
		}
	}
	
	public void setOnSelectCityListener(OnSelectCityListener l) {
		this.listener = l;
	}

	public interface OnSelectCityListener {
		void onSelectCity(String name, int level);
	}
}
