/*
 * Builds the draggable box for one graph element: a title bar coloured by element type, edit and
 * on/off buttons, and for FX elements preview, depth and clean-depth toggles plus a transparency
 * slider. The box's position is kept in two double properties that links bind to. Dragging the
 * box, setPosX/setPosY and updatePositionFromNode all update those properties and the box
 * translation together. Dragging also writes the new position back to the element, while the
 * toggle buttons flip flags on the FX element and switch their own style to show the state.
 */
package com.talvito.gbumps.ui.visualize;

import com.jogamp.newt.opengl.GLWindow;
import com.talvito.gbumps.PreviewRenderer;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.node.GbNode;
import com.talvito.gbumps.ui.GbRootControllerCtx;
import com.talvito.gbumps.ui.GbUIUtils;
import com.talvito.gbumps.ui.MainUI;
import com.talvito.gbumps.ui.view.FxEditController;
import com.talvito.gbumps.ui.view.NodeEditController;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Slider;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import processing.core.PApplet;

public class VisNode extends Group {

	/**
	 * The element this box shows; the constructor registers this box on it through setVisNode.
	 */
	Visable node;

	/**
	 * Top-left position of the box, matching its translation; VisLink binds line ends to these, so
	 * links follow moves.
	 */
	private DoubleProperty posX = new SimpleDoubleProperty();
	private DoubleProperty posY = new SimpleDoubleProperty();

	private VBox box;

	Button onBtn;
	Button prevBtn;
	Button depthBtn;
	Button depthCleanBtn;

	Slider transparencySlider;

	// EVENTS HANDLING

	double orgSceneX, orgSceneY;
	/**
	 * Together with orgSceneX and orgSceneY, the mouse scene position and box translation captured
	 * on press, from which the drag handler computes offsets.
	 */
	double orgTranslateX, orgTranslateY;

	/**
	 * True while a preview window is open; showPreview uses it to choose between opening and
	 * closing.
	 */
	boolean previewFlag = false;

	// PREVIEW
	PApplet renderer;
	PreviewRenderer previewRenderer;

	public VisNode(Visable node) {

		this.node = node;

		node.setVisNode(this);

		setBox(new VBox());

		getBox().setTranslateX(node.getXPos());
		getBox().setTranslateY(node.getYPos());

		posX.set(node.getXPos());
		posY.set(node.getYPos());

		StackPane titlePane = new StackPane();
		Rectangle rect = new Rectangle(100, 15);

		if (node.getVisableType() == Visable.FX_TYPE) {
			rect.setFill(Color.LIGHTGREEN);
		}

		if (node.getVisableType() == Visable.NODE_TYPE) {
			rect.setFill(Color.DODGERBLUE);
		}

		Text titleText = new Text(node.getInstanceName());
		titleText.setFont(Font.font("Verdana", 8));

		titlePane.getChildren().addAll(rect, titleText);

		getBox().getChildren().add(titlePane);

		HBox buttonBox = new HBox();

		Button editBtn = new Button("E");
		editBtn.setStyle("-fx-font: 8 Verdana;");
		// Node elements open the node editor with the window root; FX elements open the FX editor
		// with the whole context, and their controller receives the stage only after openUIWindow
		// has run.
		editBtn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				if (node.getVisableType() == Visable.NODE_TYPE) {
					GbRootControllerCtx ctx = GbUIUtils.ctxLoader(MainUI.class.getResource("view/NodeEditUI.fxml"));
					NodeEditController editController = (NodeEditController) ctx.getController();
					editController.attachNode((GbNode) node);
					GbUIUtils.openUIWindow(ctx.getRoot(), "Edit node:");
				}
				if (node.getVisableType() == Visable.FX_TYPE) {
					GbRootControllerCtx ctx = GbUIUtils.ctxLoader(MainUI.class.getResource("view/FXEditUI.fxml"));

					FxEditController editController = (FxEditController) ctx.getController();
					editController.attachNode((GbFX) node);

					GbUIUtils.openUIWindow(ctx, "Edit FX:");

					editController.setStage(ctx.getStage());
				}

			}
		});

		onBtn = new Button("O");
		onBtn.setStyle("-fx-font: 8 Verdana;");

		// On based on the FX on state
		if (node.getVisableType() == Visable.FX_TYPE && ((GbFX) node).isFxState()) {
			onBtn.setStyle("-fx-base: #b6e7c9; -fx-font: 8 Verdana;");
		}

		// The initial style reflects the FX on state; this handler toggles that state and restyles
		// the button, and does nothing for node elements.
		onBtn.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent e) {

				// Switch between fx states based on node states

				if (node.getVisableType() == Visable.NODE_TYPE) {

				}

				if (node.getVisableType() == Visable.FX_TYPE) {

					GbFX fx = (GbFX) node;

					if (fx.isFxState()) {
						fx.setFxState(false);
						onBtn.setStyle("-fx-font: 8 Verdana;");
					} else {
						fx.setFxState(true);
						onBtn.setStyle("-fx-base: #b6e7c9; -fx-font: 8 Verdana;");

					}

				}

			}

		});

		buttonBox.getChildren().add(editBtn);
		buttonBox.getChildren().add(onBtn);

		prevBtn = new Button("P");
		prevBtn.setStyle("-fx-font: 8 Verdana;");
		prevBtn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent arg0) {

				showPreview();
			}
		});

		// Preview, depth and clean-depth buttons are placed only in FX boxes, so their handlers,
		// which cast the element to GbFX, are reachable only for FX elements; depthBtn and
		// depthCleanBtn stay null otherwise.
		if (node.getVisableType() == Visable.FX_TYPE) {

			depthBtn = new Button("tD");
			depthBtn.setStyle("-fx-font: 8 Verdana;");
			depthBtn.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent arg0) {

					enableDT();

				}
			});
		}

		if (node.getVisableType() == Visable.FX_TYPE) {
			depthCleanBtn = new Button("cD");
			depthCleanBtn.setStyle("-fx-font: 8 Verdana;");
			depthCleanBtn.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent arg0) {

					enableCleanDepth();

				}
			});
		}

		if (node.getVisableType() == Visable.FX_TYPE) {
			buttonBox.getChildren().addAll(prevBtn, depthBtn, depthCleanBtn);
		}

		getBox().getChildren().add(buttonBox);

		this.getChildren().add(getBox());

		// Add FX transparency slider

		if (node.getVisableType() == Visable.FX_TYPE) {

			transparencySlider = new Slider();
			transparencySlider.setMin(0);
			transparencySlider.setMax(100);
			transparencySlider.setMaxWidth(75);

			final GbFX fx = (GbFX) node;
			// The value is set before the listener is attached, so loading the stored transparency
			// does not write it back; later moves store the truncated integer, e.g. 42.7 becomes
			// 42.
			transparencySlider.setValue(fx.getFxTransparency());

			transparencySlider.valueProperty().addListener(new ChangeListener<Number>() {
				public void changed(ObservableValue<? extends Number> ov, Number old_val, Number new_val) {

					fx.setFxTransparency(new_val.intValue());

				}
			});

			getBox().getChildren().add(transparencySlider);
		}

		// EVENTS
		getBox().setOnMousePressed(visnodeOnMousePressedEventHandler);
		// Both handlers are field initializers, which run before this constructor body, so they
		// are non-null when assigned here.
		getBox().setOnMouseDragged(visnodeOnMouseDraggedEventHandler);

	}

	/**
	 * Pulls the element's stored position into the properties and the box translation, so bound
	 * links move too; does nothing without an element.
	 */
	public void updatePositionFromNode() {

		if (node != null) {

			setPosX(node.getXPos());

			setPosY(node.getYPos());

		}

	}

	public DoubleProperty getPosXProperty() {
		return posX;
	}

	public DoubleProperty getPosYProperty() {
		return posY;
	}

	public void setPosX(double value) {

		posX.set(value);
		getBox().setTranslateX(value);

	}

	public double getPosY() {
		return posY.doubleValue();
	}

	public void setPosY(double value) {
		posY.set(value);
		getBox().setTranslateY(value);
	}

	public Node getUINode() {
		return this;
	}

	public Visable getVisable() {
		return node;
	}

	/**
	 * Toggles a preview window for an FX element; the cast fails for others. Opening starts a
	 * Processing sketch named Preview with the FX attached and highlights the button. Closing
	 * stops the sketch, disposes its frame, hides the surface and destroys the native window,
	 * which must be a GLWindow.
	 */
	public void showPreview() {

		// Update toggle button style

		GbFX fx = (GbFX) node;

		if (previewFlag == false) {

			renderer = new PApplet();
			previewRenderer = new PreviewRenderer();

			fx.setFxPreviewState(true);
			previewRenderer.attachFx(fx);

			PApplet.runSketch(new String[] { "Preview" }, previewRenderer);
			GbUIUtils.removeExitEvent(previewRenderer.getSurface());
			previewFlag = true;

			prevBtn.setStyle("-fx-base: #b6e7c9; -fx-font: 8 Verdana;");

		}

		else {

			fx.setFxPreviewState(false);

			prevBtn.setStyle("-fx-font: 8 Verdana;");
			previewRenderer.stop();
			previewRenderer.frame.dispose();

			previewRenderer.getSurface().setVisible(false);
			((GLWindow) previewRenderer.getSurface().getNative()).destroy();

			previewFlag = false;

		}

	}

	/**
	 * Flips the FX element's depth flag and shows the new state through the button style; only
	 * valid for FX elements, where depthBtn exists.
	 */
	public void enableDT() {

		GbFX fx = (GbFX) node;

		if (fx.isDtState() == true) {

			fx.setDtState(false);
			depthBtn.setStyle("-fx-font: 8 Verdana;");

		}

		else {
			fx.setDtState(true);
			depthBtn.setStyle("-fx-base: #b6e7c9; -fx-font: 8 Verdana;");
		}

	}

	/**
	 * Same toggle pattern as enableDT, applied to the clean-depth flag and its button.
	 */
	public void enableCleanDepth() {

		GbFX fx = (GbFX) node;

		if (fx.isDtClean() == true) {

			fx.setDtClean(false);
			depthCleanBtn.setStyle("-fx-font: 8 Verdana;");

		}

		else {
			fx.setDtClean(true);
			depthCleanBtn.setStyle("-fx-base: #b6e7c9; -fx-font: 8 Verdana;");
		}

	}

	public VBox getBox() {
		return box;
	}

	public void setBox(VBox box) {
		this.box = box;
	}

	// MOVEMENT

	EventHandler<MouseEvent> visnodeOnMousePressedEventHandler = new EventHandler<MouseEvent>() {

		@Override
		public void handle(MouseEvent t) {
			orgSceneX = t.getSceneX();
			orgSceneY = t.getSceneY();
			orgTranslateX = ((VBox) (t.getSource())).getTranslateX();
			orgTranslateY = ((VBox) (t.getSource())).getTranslateY();

		}
	};

	EventHandler<MouseEvent> visnodeOnMouseDraggedEventHandler = new EventHandler<MouseEvent>() {

		@Override
		public void handle(MouseEvent t) {
			// New translation is the press-time translation plus the mouse travel since the press;
			// e.g. pressed at scene (200,100) with translation (50,40), then dragged to (230,90),
			// gives (80,30).
			double offsetX = t.getSceneX() - orgSceneX;
			double offsetY = t.getSceneY() - orgSceneY;
			double newTranslateX = orgTranslateX + offsetX;
			double newTranslateY = orgTranslateY + offsetY;

			((VBox) (t.getSource())).setTranslateX(newTranslateX);
			((VBox) (t.getSource())).setTranslateY(newTranslateY);

			// Update the local coordinates
			posX.set(newTranslateX);
			// Setting the properties moves the links bound to them; the element receives the same
			// values, so a box built for it later starts at this position.
			posY.set(newTranslateY);

			// Update the node local coordinates
			node.setXPos(newTranslateX);
			node.setYPos(newTranslateY);

		}
	};

}
