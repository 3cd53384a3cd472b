/*
 * Mutable rectangle with a copy constructor, setBounds that skips sentinel values, and equality by
 * field values.
 */
package unnamed;

public final class Rect {
	public int x;
	public int y;
	public int width;
	public int height;
	
	public Rect() {
	}

	public Rect(Rect r) {
		this.x = r.x;
		this.y = r.y;
		this.width = r.width;
		this.height = r.height;
	}

	/**
	 * 设置边界, 不大于 -10000 的值保持不变
	 */
	public final void setBounds(int x, int y, int width, int height) {
		// Any argument of -10000 or less leaves its field unchanged. For example, setBounds(5,
		// -10000, 40, -20000) changes only x and width.
		if (x > -10000) {
			this.x = x;
		}
		if (y > -10000) {
			this.y = y;
		}
		if (width > -10000) {
			this.width = width;
		}
		if (height > -10000) {
			this.height = height;
		}
	}

	public final String toString() {
		return new StringBuffer().append("x=").append(this.x).append(",y=").append(
				this.y).append(",w=").append(this.width).append(",h=").append(
				this.height).toString();
	}

	/**
	 * Two Rects are equal only when x, y, width and height all match.
	 */
	public final boolean equals(Object o) {
		if (o instanceof Rect) {
			if ((this.x == ((Rect) o).x) && (this.y == ((Rect) o).y)
					&& (this.width == ((Rect) o).width)
					&& (this.height == ((Rect) o).height)) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * The hash uses only x, which still agrees with equals because equal rects share x; for
	 * example, x = 4 gives 35.
	 */
	public final int hashCode() {
		final int prime = 31;
		int result = prime + this.x;
		return result;
	}
}
