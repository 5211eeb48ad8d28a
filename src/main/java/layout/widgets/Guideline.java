package layout.widgets;

import layout.solver.Row;
import layout.solver.Solver;
import layout.solver.Variable;

public final class Guideline extends Widget {

	public float percent = -1;
	public int guideBegin = -1;
	public int guideEnd = -1;

	public Anchor anchor = topAnchor;
	public int orientation = 0;

	public boolean positionSet;

	public Guideline() {
		anchors.clear();
		anchors.add(anchor);
		final int len = anchorSlots.length;
		for (int i = 0; i < len; i++) {
			anchorSlots[i] = anchor;
		}
	}

	@Override
	public boolean isSolvable() {
		return true;
	}

	@Override
	public boolean isPositionDefined() {
		return positionSet;
	}
	
	@Override
	public void applyToSolver(Solver solver, boolean optimize) {
		if (parent == null) return;
		int pos = Solver.getValue(anchor);
		if (orientation == 1) {
			x = pos;
			y = 0;
			setHeight(parent.getHeight());
			setWidth(0);
		} else {
			x = 0;
			y = pos;
			setWidth(parent.getWidth());
			setHeight(0);
		}
	}

	@Override
	public Anchor getAnchor(Anchor.Type anchorType) {
		// anchor types 1 and 3 belong to orientation 1, types 2 and 4 to orientation 0
		switch (anchorType.ordinal()) {
			case 1:
			case 3:
				if (orientation == 1) {
					return anchor;
				}
				break;
			case 2:
			case 4:
				if (orientation == 0) {
					return anchor;
				}
				break;
		}
		return null;
	}

	@Override
	public boolean isPositionSet() {
		return positionSet;
	}

	public void setOrientation(int orientation) {
		if (this.orientation == orientation) {
			return;
		}
		this.orientation = orientation;
		anchors.clear();
		anchor = this.orientation == 1
				? leftAnchor
				: topAnchor;
		anchors.add(anchor);
		final int len = anchorSlots.length;
		for (int i = 0; i < len; i++) {
			anchorSlots[i] = anchor;
		}
	}
	
	@Override
	public void addToSolver(Solver solver, boolean b) {
		Widget parent = (Numbers) this.parent;
		if (parent == null) {
			return;
		}
		Anchor guideActualBegin = parent.getAnchor(Anchor.Type.LEFT);
		Anchor guideActualEnd = parent.getAnchor(Anchor.Type.RIGHT);
		boolean guideAnchored = this.parent != null && this.parent.dimensionBehaviors[0] == 2;
		if (orientation == 0) {
			guideActualBegin = parent.getAnchor(Anchor.Type.TOP);
			guideActualEnd = parent.getAnchor(Anchor.Type.BOTTOM);
			guideAnchored = this.parent != null && this.parent.dimensionBehaviors[1] == 2;
		}
		if (positionSet) {
			if (anchor.hasFinalValue) {
				Variable guide = solver.variableFor(anchor);
				solver.fixValue(guide, anchor.getFinalValue());
				if (guideBegin != -1) {
					if (guideAnchored) {
						Variable end = solver.variableFor(guideActualEnd);
						solver.addGreaterThan(end, guide, 0, 5);
					}
				} else if (guideEnd != -1) {
					if (guideAnchored) {
						Variable guideEndHandle = solver.variableFor(guideActualEnd);
						Variable begin = solver.variableFor(guideActualBegin);
						solver.addGreaterThan(guide, begin, 0, 5);
						solver.addGreaterThan(guideEndHandle, guide, 0, 5);
					}
				}
				positionSet = false;
				return;
			}
		}
		if (guideBegin != -1) {
			Variable guide = solver.variableFor(anchor);
			Variable begin = solver.variableFor(guideActualBegin);
			solver.addEquality(guide, begin, guideBegin, 8);
			if (guideAnchored) {
				Variable end = solver.variableFor(guideActualEnd);
				solver.addGreaterThan(end, guide, 0, 5);
			}
		} else if (guideEnd != -1) {
			Variable guide = solver.variableFor(anchor);
			Variable end = solver.variableFor(guideActualEnd);
			solver.addEquality(guide, end, -guideEnd, 8);
			if (guideAnchored) {
				solver.addGreaterThan(guide, solver.variableFor(guideActualBegin), 0, 5);
				solver.addGreaterThan(end, guide, 0, 5);
			}
		} else if (percent != -1) {
			Variable guide = solver.variableFor(anchor);
			Variable end = solver.variableFor(guideActualEnd);
			float percent = this.percent;
			Row row = solver.createRow();
			row.terms.put(guide, -1);
			row.terms.put(end, percent);
			solver.addConstraint(row);
		}
	}

}
