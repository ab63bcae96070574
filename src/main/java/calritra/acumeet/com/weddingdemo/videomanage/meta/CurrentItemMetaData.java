/*
 * Holds, unchanged after construction, an item index and its view, passed as the MetaData to a
 * video player manager.
 */
package calritra.acumeet.com.weddingdemo.videomanage.meta;

import android.view.View;

public class CurrentItemMetaData implements MetaData {
    public final int indexOfTheActiveItem;
    public final View currentItemView;

    public CurrentItemMetaData(int indexOfTheActiveItem, View currentItemView) {
        this.indexOfTheActiveItem = indexOfTheActiveItem;
        this.currentItemView = currentItemView;
    }
}
