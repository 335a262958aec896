package gs.app.smartcrop;

/**
 * One image of an IImageList.
 */
public interface IImage {
}
