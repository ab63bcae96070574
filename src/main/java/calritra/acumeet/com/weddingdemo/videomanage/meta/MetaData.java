package calritra.acumeet.com.weddingdemo.videomanage.meta;

/** What the player manager knows of the list item whose video plays. */
public interface MetaData {
}
