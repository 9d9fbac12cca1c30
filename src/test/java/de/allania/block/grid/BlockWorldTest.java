package de.allania.block.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** The block grid: faces show only towards empty space, boundary edges, a cell per position. */
class BlockWorldTest {

    static long boundaryEdges(BlockWorld w) {
        return w.getEdges().stream().filter(Edge::isBoundary).count();
    }

    @Test
    void facesAndEdgesFollowTheCells() {
        BlockWorld w = new BlockWorld();
        Kind solid = new Kind(0);
        w.addCell(new Cell(new GridPos(0, 0, 0), solid));
        // A lone cube: 6 faces, and all 12 of its edges are boundaries.
        assertEquals(6, w.getFaces().size());
        assertEquals(12, boundaryEdges(w));

        Cell second = new Cell(new GridPos(1, 0, 0), solid);
        w.addCell(second);
        // Two cubes give 12 faces, minus the 2 that touch: 10.
        assertEquals(10, w.getFaces().size());
        // Where the cells meet no edge is made; with one neighbour a cell's edges count as
        // boundaries only across the row, at its two ends.
        assertEquals(16, w.getEdges().size());
        // Each cube keeps the 4 edges of its outer end face as boundaries: 2 × 4 = 8.
        assertEquals(8, boundaryEdges(w));

        w.addCell(new Cell(new GridPos(1, 0, 0), solid));
        // Adding a second cell at an occupied position leaves the count at 2.
        assertEquals(2, w.getCells().size(), "a position holds one cell");

        w.removeCell(second);
        assertNull(w.getCell(new GridPos(1, 0, 0)));
        // Removing the cell restores the lone cube's counts.
        assertEquals(6, w.getFaces().size());
        assertEquals(12, boundaryEdges(w));
    }
}
