/*
 * Provides the dialog page that edits a block framing config. init must hand in the config first,
 * because onActivate and onDeactivate read and write it directly. onActivate fills the fields from
 * the config and onDeactivate copies them back. getConfig instead builds a new config from the
 * current field values. checkInputFields gives a quick yes or no on the block size and the skip
 * text.
 */
package orchestra.stream.framing;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.util.swing.JDefaultExtField;

import java.awt.Component;

import javax.swing.JCheckBox;

public class BlockFramingConfigPanel extends FramingPanelDescriptor {

	private JDefaultExtField blockSize;
	private JDefaultExtField skipChars;
	private JCheckBox cutBlocks;
	private JCheckBox fillBlocks;

	/**
	 * This is the config being edited, set by init. It is null until then, so init has to come
	 * before onActivate or onDeactivate.
	 */
	private BlockFramingConfig protoConfig;

	public BlockFramingConfigPanel () {
		super ("FramingConfigPanel");
		createComponents ();
	}

	private void createComponents () {
		cutBlocks = new JCheckBox ();
		fillBlocks = new JCheckBox ();
		// These are the defaults a new panel shows: skip text written in escaped form, and a block
		// size of 4096.
		skipChars = new JDefaultExtField (10, "\\r\\n");
		blockSize = new JDefaultExtField (10, "4096");
	}

	public String getTitle () {
		return "Stream Framing-Konfiguration";
	}

	public String getTaskDescription () {
		return "Einfaches Framing konfigurieren";
	}

	@Override
	public Component getPanelComponent () {
		FormLayout layout = new FormLayout (
				  "right:pref, 4dlu, fill:pref:grow"
				, "");

		DefaultFormBuilder	builder = new DefaultFormBuilder (layout);
		builder.setDefaultDialogBorder ();

		builder.append ("Block Size", blockSize);
		builder.append ("Cut overfull blocks to size? (WARNING: data loss!)", cutBlocks);
		builder.append ("Fill incomplete blocks to size with skip characters?", fillBlocks);
		builder.append ("Skip Characters", skipChars);

		return builder.getPanel ();
	}

	@Override
	public void onActivate () {
		blockSize.setText("" + protoConfig.getBlockSize());
		cutBlocks.setSelected(protoConfig.isCutBlocks());
		fillBlocks.setSelected(protoConfig.isFillBlocks());
		skipChars.setText(protoConfig.getSkipCharacters());
	}


	@Override
	public void onDeactivate () {
		try {
			// If the text is not a number, the exception is swallowed and the config keeps its
			// previous block size.
			protoConfig.setBlockSize(Integer.parseInt(blockSize.getText()));
		} catch (NumberFormatException e) {}
		protoConfig.setCutBlocks(cutBlocks.isSelected());
		protoConfig.setFillBlocks(fillBlocks.isSelected());
		protoConfig.setSkipCharacters(skipChars.getText());
	}

	/**
	 * This only checks numeric parsing, a positive size, and a non-blank skip text when fill is
	 * ticked. For example, "0" or "abc" gives false, and "512" with fill ticked and skip "  "
	 * gives false. It does not check whether the escaped skip text can be parsed.
	 */
	public boolean checkInputFields () {
		int blocks;
		try {
			blocks =Integer.parseInt(blockSize.getText());

			if (fillBlocks.isSelected() && skipChars.getText().trim().length() == 0)
				return false;
		} catch (NumberFormatException nfe) {
			return false;
		}

		return blocks > 0;
	}

	@Override
	public void init (FramingConfig config) {
		protoConfig = (BlockFramingConfig) config;
	}

	@Override
	public BlockFramingConfig getConfig () {
		// The new config starts at block size 0 when the text is not numeric. Its extra-character
		// handling is never set, so it reads as false.
		BlockFramingConfig entry = new BlockFramingConfig();
		try {
			entry.setBlockSize(Integer.parseInt(blockSize.getText()));
		} catch (NumberFormatException e) {}
		entry.setCutBlocks(cutBlocks.isSelected());
		entry.setFillBlocks(fillBlocks.isSelected());
		entry.setSkipCharacters(skipChars.getText());
		return entry;
	}

}
