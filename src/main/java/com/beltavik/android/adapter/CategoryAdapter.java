/*
 * Supplies CityItem rows for a list of Category entries and marks the one that matches the
 * selection given to setCurrentStyle. An entry with a categoriesName is matched by categorieId and
 * labelled with that name. An entry without one is matched by id and labelled with a fixed text
 * when id is 0, and with its price range otherwise.
 */
package com.beltavik.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavik.android.compoment.CityItem;
import com.beltavik.android.pojo.Category;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private List<Category> categoryList;
	private Context context;
	private Category currentCategory;

	public CategoryAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setData(List<Category> list) {
		this.categoryList = list;
		this.notifyDataSetChanged();
	}
	public void setCurrentStyle(Category current) {
		this.currentCategory = current;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categoryList == null ? 0 : categoryList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityItem itemCell;
		if (convertView == null) {
			itemCell = new CityItem(context);
		} else {
			itemCell = (CityItem) convertView;
		}
		Category cat = categoryList.get(position);
		// Selection is cleared first because a recycled cell keeps the state of its previous row.
		itemCell.showSeleted(false);
		// A categorieId match needs a non-empty categoriesName on both the current and the row
		// entry; a nameless row falls back to comparing id.
		if(cat!=null&&currentCategory!=null && ((!TextUtils.isEmpty(currentCategory.categoriesName) && !TextUtils.isEmpty(cat.categoriesName) && cat.categorieId==currentCategory.categorieId)||(TextUtils.isEmpty(cat.categoriesName) && cat.id==currentCategory.id)) ){
			itemCell.showSeleted(true);
		}
		itemCell.isFromStyle(true);
		if(!TextUtils.isEmpty(cat.categoriesName)){
			itemCell.setName(cat.categoriesName);
		}else{
			if(cat.id==0){
				itemCell.setName("全部");
			}else{
				// For example, minprice 100 and maxprice 200 give the label 100-200.
				itemCell.setName(cat.minprice+"-"+cat.maxprice);
			}
		}
		return itemCell;
	}

}
