/*
 * Shows one row per family with its name, the text and time of a matching message, and a dot when
 * the family's ID is in the selected list. The three lists are replaced through the setters or
 * emptied by clearAll. Each getView pass finds the messages and selected IDs for the row's family
 * by comparing IDs, so a caller sets the lists and then refreshes the list view.
 */
package com.jalvera.module.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.module.main.R;
import com.jalvera.module.main.data.BDKCircleFamilyGroupData;
import com.jalvera.module.main.data.BDKCircleFamilyGroupMessageData;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * [类描述：家庭列表数据源]
 * 
 */
public class CircleFamilyAdapter extends BaseAdapter {

	private Context context;
	private List<BDKCircleFamilyGroupData> families;
	private List<BDKCircleFamilyGroupMessageData> messages;
	private List<String> selectedIds;
	
	public CircleFamilyAdapter(Context context){
		this.context = context;
		this.families = new ArrayList<BDKCircleFamilyGroupData>();
		this.messages = new ArrayList<BDKCircleFamilyGroupMessageData>();
		this.selectedIds = new ArrayList<String>();
	}
	
	/**
	 * Empties the current lists in place, so once a setter has been used the caller's own list is
	 * emptied too.
	 */
	public void clearAll(){
		
		this.families.clear();
		this.messages.clear();
		this.selectedIds.clear();
	}
	
	/**
	 * Stores the reference without refreshing the view, so notifyDataSetChanged must follow before
	 * rows change.
	 */
	public void setFamilies(List<BDKCircleFamilyGroupData> data){
		this.families = data;
	}
	
	public void setMessages(List<BDKCircleFamilyGroupMessageData> msgData){
		this.messages = msgData;
	}
	
	public void setSelectedIds(List<String> ids){
		this.selectedIds = ids;
	}
	
	@Override
	public int getCount() {
		return  families.size();
	}

	@Override
	public Object getItem(int position) {
		return families.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleFamilyViewHolder holder = null;
		if(convertView != null){
			holder = (CircleFamilyViewHolder)convertView.getTag();
		}else{
			convertView = View.inflate(context, R.layout.bdk_circle_family_item, null);
			holder = new CircleFamilyViewHolder();
			convertView.setTag(holder);
			holder.dotView = (ImageView)convertView.findViewById(R.id.circle_family_item_dot_iv);
			holder.nameView = (TextView)convertView.findViewById(R.id.circle_family_item_name_tv);
			holder.timeView = (TextView)convertView.findViewById(R.id.circle_family_item_time_tv);
			holder.resultView = (TextView)convertView.findViewById(R.id.circle_family_item_result_tv);
		}
		
		BDKCircleFamilyGroupData family = (BDKCircleFamilyGroupData)this.getItem(position);
		String familyId = family.getFamily_id();
		String familyName = family.getFamily_name();
		String messageTime = null, messageContent = null;
		
		// A null messages list is skipped. The scan does not stop at a match, so the last match
		// wins: with messages for the same family at indexes 1 and 4, index 4 is shown.
		for(int i = 0; messages != null && i < messages.size(); i++){
			BDKCircleFamilyGroupMessageData message = messages.get(i);
			if(familyId.equals(message.getFamily_id())){
				messageContent = message.getMessage_content();
				messageTime = message.getMessage_time();
			}
		}
		holder.nameView.setText(familyName);
		// Text is cleared when nothing matches, because a recycled row still holds the previous
		// family's values.
		if(messageTime != null)
			holder.timeView.setText(messageTime);
		else
			holder.timeView.setText("");
		
		if(messageContent != null)
			holder.resultView.setText(messageContent);
		else
			holder.resultView.setText("");
		
		// The dot is hidden first so a recycled row loses its old dot; the loop shows it on the
		// first matching ID and stops.
		holder.dotView.setVisibility(View.INVISIBLE);
		for(int i = 0; selectedIds != null && i < selectedIds.size(); i++){
			if(familyId.equals(selectedIds.get(i))){
				holder.dotView.setVisibility(View.VISIBLE);
				break;
			}else{
				holder.dotView.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}
	
	class CircleFamilyViewHolder{
		ImageView dotView;
		TextView nameView;
		TextView resultView;
		TextView timeView;
	}
}
