/*
 * Backs a popup list of saved login accounts, one row per user with a name and a delete icon. The
 * adapter keeps the caller's own list object, so a delete removes the entry from that list and
 * refreshes the rows. It then dismisses the popup once no entries remain, and last deletes the
 * stored user through UserAccountDao by user ID.
 */
package com.jalvera.module.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvera.module.main.R;
import com.jalvera.module.main.data.BDKAccountUserData;
import com.jalvera.module.main.database.UserAccountDao;

import java.util.List;

/**
 * 用户管理选择列表Adapter
 */
public class AccountUserAdapter extends BaseAdapter {

	/**
	 * Same list object the caller passed in, so removals made here are visible to the caller; a
	 * null list shows no rows.
	 */
	private List<BDKAccountUserData> users;
	private Context context;
	private PopupWindow popupWindow;
	private UserAccountDao accountStore;
	
	public AccountUserAdapter(Context context, List<BDKAccountUserData> userList, PopupWindow popWindow) {
		this.context = context;
		this.users = userList;
		this.popupWindow = popWindow;
		
		accountStore = new UserAccountDao(this.context);
	}

	@Override
	public int getCount() {
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return users != null ? users.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserViewHolder holder = null;
		
		// A recycled row already carries its holder as the tag set below, so its views are looked
		// up only once per inflated row.
		if(convertView != null) {
			holder = (UserViewHolder)convertView.getTag();
		}else {
			// 载入View
			holder = new UserViewHolder();
			convertView = View.inflate(context, R.layout.bdk_account_user_login_pop_item,
					null);
			holder.nameView = (TextView)convertView.findViewById(R.id.account_user_login_pop_item_username_tv);
			holder.deleteView = (ImageView)convertView.findViewById(R.id.account_user_login_pop_item_delete_iv);
			convertView.setTag(holder);
		}
		
		// A new delete listener is attached on every bind, so a recycled row never keeps the
		// position and user of the row it showed before.
		BDKAccountUserData data = users.get(position);
		holder.nameView.setText(data.getName());
		
		// 增加删除用户事件
		holder.deleteView.setOnClickListener(new DeleteClickListener(position, data));
		
		return convertView;
	}
	
	private class DeleteClickListener implements View.OnClickListener{

		private int position;
		private BDKAccountUserData user;
		
		DeleteClickListener(int position, BDKAccountUserData user) {
			this.position = position;
			this.user = user;
		}
		
		@Override
		public void onClick(View v) {
			// 移除列表数据并更新UI
			AccountUserAdapter.this.users.remove(position);
			// Positions captured at bind time go stale after a removal, and refreshing rebinds
			// every visible row with new listeners. For example, deleting row 0 of three makes the
			// old row 1 bind again as position 0.
			AccountUserAdapter.this.notifyDataSetChanged();
			
			// 如果用户数据为空，则移除用户列表
			if(AccountUserAdapter.this.users.size() <= 0){
				popupWindow.dismiss();
			}
			
			// 删除用户数据
			accountStore.deleteUser(user.getUserID());
		}
	}
	
	/** 
	 * ViewHolder 内部类 
	 */
	public class UserViewHolder{
		/** 用户名称 */
		TextView nameView;
		/** 删除按钮 */
		ImageView deleteView;
	}
}
