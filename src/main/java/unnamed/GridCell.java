/*
 * Holds one search node of a grid: its column and row packed into a single short, plus three short
 * scores. f starts as g plus the h argument, while field h stores the tileType argument; update
 * keeps that part of f and swaps g.
 */
package unnamed;

final class GridCell {

	/**
	 * The column sits in the low 8 bits and the row above it, so the column must stay within
	 * 0..255; column 5 and row 2 pack to 2 * 256 + 5 = 517.
	 */
	private short packedCoords; // (row << 8) + col
	private short g;
	private short f;
	private short h;

	/**
	 * 创建新节点，f = g + h
	 */
	GridCell(final short col, final short row, final short g, final short h, final short tileType) {
		this.packedCoords = (short) ((row << 8) + col);
		this.g = g;
		this.f = (short) (h + g);
		this.h = tileType;
	}

	final short getTotal() {
		return this.f;
	}

	final short getWeight() {
		return this.g;
	}

	final short getKind() {
		return this.h;
	}

	/**
	 * Swaps g while keeping the rest of f: with g 3 and f 8, update(n, 4) leaves f at 8 - 3 + 4 =
	 * 9 and stores n in the kind field.
	 */
	final void update(final short n, final short g) {
		this.f -= this.g;
		this.h = n;
		this.g = g;
		this.f += g;
	}

	final short getCol() {
		return (short) (this.packedCoords & 0xFF);
	}

	final short getRow() {
		return (short) (this.packedCoords >> 8);
	}

	final short getPacked() {
		return this.packedCoords;
	}

	// -------------------------------------------------------------------------
	// toString
	// -------------------------------------------------------------------------
	public final String toString() {
		return "col: " + this.getCol() + " row: " + this.getRow() + " f: " + this.f + " g: " + this.g;
	}
}
