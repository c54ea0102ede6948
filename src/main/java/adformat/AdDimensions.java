package adformat;

/**
 * An ad's width and height in dp; AdSize wraps one. Negative values are AdSize's markers (-1 full width,
 * -2 automatic height).
 */
public final class AdDimensions {
    private final int width;
    private final int height;

    public AdDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AdDimensions && ((AdDimensions) obj).width == width && ((AdDimensions) obj).height == height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
