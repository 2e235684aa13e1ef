package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.ViewHolderBase;

public final class RowViewHolder extends ViewHolderBase {
  public LinearLayout cellContainer;
  public TextView text;

  public RowViewHolder(View view) {
    super(view);
  }
}
