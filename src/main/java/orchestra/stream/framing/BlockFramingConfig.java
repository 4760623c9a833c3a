/*
 * Holds the settings for fixed-size block framing and checks them. It names the factory and the
 * dialog panel that go with it. Block size, cut and fill flags, and skip characters are kept as
 * given, with no checks in the setters. The escaped skip-character text is turned into bytes only
 * by validation and the factory. The extra-character handling is stored as one of two keywords but
 * read and written only as a boolean. Both validate methods apply the same rules. One collects
 * every problem, while the other returns the first message or null.
 */
package orchestra.stream.framing;

import ch.dradetix.util.EscapedString;

import emds.epi.decl.validation.ValidationResult;
import emds.epi.impl.validation.ValidationHelper;

import java.io.IOException;

import orchestra.stream.connections.StreamConnectionConfig;

public class BlockFramingConfig implements FramingConfig {

	private int blockSize;
	private boolean cutBlocks;
	private boolean fillBlocks;
	private String skipCharacters;
	/**
	 * Only the boolean setter writes this field, as "RECONNECT" or "SCAVENGE". Until then it is
	 * null, which reads as false.
	 */
	private String extraneousCharsHandling;

	public BlockFramingConfig () {
	}

	@Override
	public Class<? extends FramingConnectionFactory> getFactoryClass () {
		return BlockFramingConnectionFactory.class;
	}

	@Override
    public BlockFramingConfig clone () {
		BlockFramingConfig copy = new BlockFramingConfig();
		copy.setBlockSize (blockSize);
		copy.setCutBlocks (cutBlocks);
		copy.setFillBlocks (fillBlocks);
		copy.setSkipCharacters (skipCharacters);
		// The handling is copied through the boolean, so a field still null becomes "SCAVENGE" in
		// the copy.
		copy.setResetConnectionOnExtraChars (isResetConnectionOnExtraChars());
		
		return copy;
	}
	
	public String getSkipCharacters () {
		return skipCharacters;
	}
	
	public void setSkipCharacters (String skipCharacters) {
		this.skipCharacters = skipCharacters;
	}
	
	public boolean isResetConnectionOnExtraChars () {
		return "RECONNECT".equals (extraneousCharsHandling);
	}
	
	public void setResetConnectionOnExtraChars (boolean on) {
		extraneousCharsHandling = (on ? "RECONNECT" : "SCAVENGE");
	}

	public int getBlockSize () {
		return blockSize;
	}
	public void setBlockSize (int blockSize) {
		this.blockSize = blockSize;
	}
	public boolean isFillBlocks () {
		return fillBlocks;
	}
	public void setFillBlocks (boolean fillBlocks) {
		this.fillBlocks = fillBlocks;
	}
	public boolean isCutBlocks () {
		return cutBlocks;
	}
	public void setCutBlocks (boolean cutBlocks) {
		this.cutBlocks = cutBlocks;
	}

    @Override
	public void validate (StreamConnectionConfig entryConfig, ValidationResult result) {
		// Each check adds its own result instead of returning, so a caller sees every problem at
		// once.
		if (getBlockSize() <= 0)
			ValidationHelper.addResult (entryConfig, "Block-Grösse muss positiv sein. Sonst macht die Verwendung von Block Framing keinen Sinn.", result);
		// test stays null when parsing the escaped skip text throws, so the fill check below then
		// also reports empty skip characters.
		byte[] test = null;
		try {
			test = EscapedString.toByteArray ( getSkipCharacters() );
		} catch (IOException ioe) {
			ValidationHelper.addResult (entryConfig, "Skip Characters: " + ioe.getMessage (), result);
		}
		// Filling needs at least one skip byte to pad with. A fill flag with empty skip bytes is
		// rejected, while cutting has no such need.
		if ((test == null || test.length == 0) && isFillBlocks ())
			ValidationHelper.addResult (entryConfig, "Skip Characters dürfen nicht leer sein, wenn Blöcke aufgefüllt sein sollen (womit soll ich sie sonst füllen?)", result);
	}

    @Override
    public String validate () {
            // Same rules as the method above, but it stops at the first failure and returns null
            // when all pass.
            if (getBlockSize() <= 0)
                    return "Block-Grösse muss positiv sein. Sonst macht die Verwendung von Block Framing keinen Sinn.";
            byte[] test = null;
            try {
                    test = EscapedString.toByteArray ( getSkipCharacters() );
            } catch (IOException ioe) {
                    return "Skip Characters: " + ioe.getMessage ();
            }
            if ((test == null || test.length == 0) && isFillBlocks ())
                    return "Skip Characters dürfen nicht leer sein, wenn Blöcke aufgefüllt sein sollen";
            return null;
    }

	@Override
	public Class<? extends FramingPanelDescriptor> getPanelDescriptorClass () {
		return BlockFramingConfigPanel.class;
	}

}
