// Stand-in for androidx RecyclerView's ViewHolder (not served on Maven Central).
package app.base;

import android.view.View;

public abstract class ViewHolderBase {
    public final View itemView;

    public ViewHolderBase(View itemView) {
        this.itemView = itemView;
    }
}
