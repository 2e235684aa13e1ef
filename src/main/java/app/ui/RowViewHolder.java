/*
 * RecyclerView view holder for one row; the constructor leaves both view fields null until the
 * caller assigns them.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class RowViewHolder extends RecyclerView.ViewHolder {
  public LinearLayout cellContainer;
  public TextView text;

  public RowViewHolder(View view) {
    super(view);
  }
}
