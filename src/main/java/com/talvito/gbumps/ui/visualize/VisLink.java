/*
 * Draws a directed connection between two positions given as observable coordinates. It has a thin
 * dashed segment from the start to the midpoint, a thicker solid segment from the midpoint to the
 * end, and a small label at the midpoint. All three children are bound to the supplied properties,
 * so the link follows whenever those coordinates change.
 */
package com.talvito.gbumps.ui.visualize;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.binding.NumberBinding;
import javafx.beans.property.DoubleProperty;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class VisLink extends Group {

	private String linkName;

	public VisLink(String linkName, DoubleProperty from_x, DoubleProperty from_y, DoubleProperty to_x,
			DoubleProperty to_y) {
		super();
		this.linkName = linkName;

		Line line1 = new Line();

		line1.setStartX(from_x.get());
		line1.setStartY(from_y.get());
		line1.setEndX(to_x.get());
		line1.setEndY(to_y.get());

		line1.startXProperty().bind(from_x);
		line1.startYProperty().bind(from_y);

		// Midpoint bindings shared by both segments and the label; e.g. from (0,0) to (100,40)
		// gives (50,20), recomputed whenever any endpoint moves.
		NumberBinding half_x = Bindings.add(from_x, to_x);
		DoubleBinding half_x_divided = Bindings.divide(half_x, 2.0);
		NumberBinding half_y = Bindings.add(from_y, to_y);
		DoubleBinding half_y_divided = Bindings.divide(half_y, 2.0);

		line1.setStrokeWidth(1);
		line1.setStroke(Color.GRAY.deriveColor(0, 1, 1, 0.5));
		line1.setStrokeLineCap(StrokeLineCap.BUTT);
		line1.getStrokeDashArray().setAll(10d, 5d);
		// Mouse transparency lets mouse events pass through the lines to whatever lies behind
		// them.
		line1.setMouseTransparent(true);

		line1.endXProperty().bind(half_x_divided);
		line1.endYProperty().bind(half_y_divided);

		Line line2 = new Line();

		line2.setStartX((from_x.get() + to_x.get()) / 2);
		line2.setStartY((from_y.get() + to_y.get()) / 2);
		line2.setEndX(to_x.get());
		line2.setEndY(to_y.get());

		line2.startXProperty().bind(half_x_divided);
		line2.startYProperty().bind(half_y_divided);

		line2.setStrokeWidth(2);
		line2.setStroke(Color.GRAY.deriveColor(0, 1, 1, 0.5));
		line2.setMouseTransparent(true);

		line2.endXProperty().bind(to_x);
		line2.endYProperty().bind(to_y);

		// linkName must contain text after a '>'; the label shows the segment after the first '>',
		// so "a>b" gives "b" and "a>b>c" also gives "b".
		String[] linkNameSplit = linkName.split(">");

		Text linkLabel = new Text(linkNameSplit[1]);
		linkLabel.setFont(Font.font("Verdana", 8));
		linkLabel.setFill(Color.GRAY);
		linkLabel.xProperty().bind(half_x_divided);
		linkLabel.yProperty().bind(half_y_divided);

		this.getChildren().addAll(line1, line2, linkLabel);

	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

}
