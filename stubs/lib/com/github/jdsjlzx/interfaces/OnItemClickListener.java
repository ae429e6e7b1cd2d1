// Stand-in for LRecyclerView's com.github.jdsjlzx.interfaces.OnItemClickListener (position in the wrapped adapter).
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
