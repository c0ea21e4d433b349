/*
 * Fills a vertical container with rows of three text cells built from a list of Internation items,
 * each cell showing its item's getCn text. While the rows are built, every cell that holds an item
 * is reported to the listener once with "init". Each tap is reported again with "click", passing
 * the cell view and its item. Calling initView again rebuilds all rows from scratch.
 */
package com.braravik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.entity.Internation;
import com.braravik.omapmobile.R;

import java.util.ArrayList;

/**
 * Lays out the items three per row into the given LinearLayout.
 */
public class EditEquipmentOrSightView {
	private Context context;
	private LinearLayout line;
	private TextCLickListenser cLickListenser;
	public EditEquipmentOrSightView(Context context,LinearLayout line,TextCLickListenser cLickListenser){
		this.context=context;
		this.line=line;
		this.cLickListenser=cLickListenser;
	}
	public  void initView(final ArrayList<Internation > arrayList){
		// The row count is the ceiling of size/3. For 7 items, 7/3 = 2 plus 1 gives 3 rows, and
		// the last row holds one item. An empty list gives 0 rows and just clears the container.
		int rowCount=0;
		if(arrayList.size()%3==0){
			rowCount=(arrayList.size()/3);
		}else {
			rowCount=(arrayList.size()/3+1);
		}
		// Old rows are removed first, so repeated calls replace the rows instead of stacking them.
		if(line.getChildCount()!=0){
			line.removeAllViews();
		}
			for (int i = 0; i < rowCount; i++) {
				// Row index captured for the listeners; cell k of row i maps to item i*3+k.
				final int position = i;
				View view=LayoutInflater.from(context).inflate(R.layout.devices_layout, null);
				final TextView text1 = (TextView) view.findViewById(R.id.text1);
				final TextView text2 = (TextView) view.findViewById(R.id.text2);
				final TextView text3 = (TextView) view.findViewById(R.id.text3);			
				// Listeners are attached to all three cells, even in a short last row. The unused
				// cells are made INVISIBLE below, and invisible views receive no taps, so a tap
				// cannot reach their out-of-range index.
				text1.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						cLickListenser.clicktext(v,"click",arrayList.get(position * 3+ 0));
					}
				});
				text2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cLickListenser.clicktext(v,"click",arrayList.get(position * 3+ 1));
					}
				});
				text3.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						cLickListenser.clicktext(v,"click",arrayList.get(position * 3+ 2));
					}
				});
				if(arrayList.size()%3==0){
					text1.setText(arrayList.get(position*3+0).getCn());
					text2.setText(arrayList.get(position*3+1).getCn());
					text3.setText(arrayList.get(position*3+2).getCn());
					inittext(text1, text2, text3, arrayList, position);
					line.addView(view);
				}else {
					// Only the last row can be short, and the remainder decides how many cells
					// stay visible. For example, 7 items leave remainder 1, so only text1 is
					// shown.
					if((rowCount-1)==position){
						switch (arrayList.size()%3) {
						case 1:
							// The margin casts below require the cells' parent in devices_layout
							// to be a LinearLayout. Visible cells in a short row get margins of 20
							// px top and bottom.
							text1.setText(arrayList.get(position*3+0).getCn());
							((LinearLayout.LayoutParams)text1.getLayoutParams()).setMargins(0, 20, 0, 20);
							
							text2.setVisibility(View.INVISIBLE);
							text3.setVisibility(View.INVISIBLE);
							// hidden slots have no item behind them
							inittext(text1, null, null, arrayList, position);
							line.addView(view);
							break;
						case 2:
							text1.setText(arrayList.get(position*3+0).getCn());
							text2.setText(arrayList.get(position*3+1).getCn());
							((LinearLayout.LayoutParams)text1.getLayoutParams()).setMargins(0, 20, 0, 20);
							((LinearLayout.LayoutParams)text2.getLayoutParams()).setMargins(0, 20, 0, 20);
							text3.setVisibility(View.INVISIBLE);
							inittext(text1, text2, null, arrayList, position);
							line.addView(view);
							break;
						default:
							break;
						}
						// Leaves the loop; the last row is also the final iteration, so nothing is
						// skipped.
						break;
					}else {
						text1.setText(arrayList.get(position*3+0).getCn());
						text2.setText(arrayList.get(position*3+1).getCn());
						text3.setText(arrayList.get(position*3+2).getCn());
						inittext(text1, text2, text3, arrayList, position);
						line.addView(view);
					}
				}
			}
		}

	public interface TextCLickListenser{
		void clicktext(View v,String text,Internation internation);
	}
	/**
	 * text1 always has an item. text2 and text3 are passed as null when their slots are empty, and
	 * only non-null cells are reported.
	 */
	private void inittext(TextView text1 ,TextView text2,TextView text3,ArrayList<Internation> arrayList,int position){
		cLickListenser.clicktext(text1,"init",arrayList.get(position*3+0));
		if(text2!=null){
			cLickListenser.clicktext(text2,"init",arrayList.get(position*3+1));
		}
		if(text3!=null){
			cLickListenser.clicktext(text3,"init",arrayList.get(position*3+2));
		}
	}
	


}
