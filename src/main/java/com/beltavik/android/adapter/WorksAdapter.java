/*
 * Two-column product adapter. It keeps one growing list that setData appends to page by page and
 * removeData empties, and lays products out two per row in WorksItemCell. The shop and manicurist
 * set on it are passed unchanged to every row.
 */
package com.beltavik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavik.android.compoment.WorksItemCell;
import com.beltavik.android.pojo.Manicurist;
import com.beltavik.android.pojo.Product;
import com.beltavik.android.pojo.Shop;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品列表, 每行两个作品; setData 追加一页, removeData 清空
 */
public class WorksAdapter extends BaseAdapter {

	private final List<Product> productList = new ArrayList<Product>();
	private Context context;
	/**
	 * Optional context for the rows; it stays null unless setShop is called, and the same goes for
	 * manicurist with setManicurist.
	 */
	private Shop shop;
	private Manicurist manicurist;

	public WorksAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setData(List<Product> list) {
		if (list != null) {
			productList.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	public void removeData() {
		productList.clear();
		this.notifyDataSetChanged();
	}

	public void setShop(Shop shop) {
		this.shop = shop;
	}

	public void setManicurist(Manicurist manicurist) {
		this.manicurist = manicurist;
	}

	@Override
	public int getCount() {
		// Rounds up: 5 products give (5+1)/2 = 3 rows, the last with only a left item; 0 products
		// give 0 rows.
		return (productList.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		// Returns only the left product of the row.
		return productList.get(position * 2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WorksItemCell itemCell;
		if (convertView == null) {
			itemCell = new WorksItemCell(context);
		} else {
			itemCell = (WorksItemCell) convertView;
		}
		Product left = productList.get(position * 2);
		// right is null when the row has no second product. Example: with 5 products, row 2 needs
		// index 5, which is not below 5.
		Product right = position * 2 + 1 < productList.size() ? productList.get(position * 2 + 1) : null;
		itemCell.setData(left, right, shop, manicurist);
		return itemCell;
	}

}
