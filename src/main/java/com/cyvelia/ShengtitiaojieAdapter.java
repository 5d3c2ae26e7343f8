/*
 * Shows ShengtitiaojieBean items as rows holding a title and a thumbnail loaded through Picasso.
 * Recycled rows are reused through a holder kept in the view tag. A tap on a row starts
 * MainActivity with an "h5" page address and a "three" flag set to true.
 */
package com.cyvelia;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.javabean.ShengtitiaojieBean;
import com.jalnovex.AllH5;
import com.squareup.picasso.Picasso;
import com.dorrolor.R;
import com.sollenix.MainActivity;

import java.util.List;

public class ShengtitiaojieAdapter  extends BaseAdapter{

	Context context;
	/**
	 * Kept by reference, so getCount and the click handler see later changes to this list; it must
	 * not be null.
	 */
	List<ShengtitiaojieBean> list;
	public ShengtitiaojieAdapter(Context context,List<ShengtitiaojieBean> list){
		this.context=context;
		this.list=list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Datas holder;
		// Inflation and view lookup happen only when no recycled row is given; a reused row's
		// holder comes back from getTag.
		if(convertView==null){
			holder=new Datas();
			convertView=LayoutInflater.from(context).inflate(R.layout.shengtitiaojie, null);
			holder.txt=(TextView) convertView.findViewById(R.id.txt);
			holder.img=(ImageView) convertView.findViewById(R.id.img);
			 convertView.setTag(holder);
			
		}else{
			holder=(Datas) convertView.getTag();
		}
		 holder.txt.setText(list.get(position).getTitle());
		 Picasso.with(context).load(list.get(position).getThumb()).into(holder.img);
		 convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent to=new Intent();
				// The address is AllH5.music with the item's nid appended, so nid 12 gives that
				// prefix followed by 12.
				to.putExtra("h5",AllH5.music+list.get(position).getNid());
				to.putExtra("three", true);
				to.setClass(context, MainActivity.class);
				context.startActivity(to);
				
				
			}
		});
		return convertView;
	}
	class Datas{
		TextView txt;
		ImageView img;
	}

}
