/*
 * Tests DomParser: reading text by a path of element names, rejecting malformed XML and not
 * expanding external entities.
 */
package com.quasator.cclib.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;

import org.dom4j.DocumentException;
import org.junit.Test;

public class DomParserTest {
	@Test
	public void readsTextByPathAndRootText() throws Exception {
		DomParser parser = new DomParser("<a>top<b><c>deep</c></b></a>");
		// Path steps are separated by >, here from the root into b and then c.
		assertEquals("deep", parser.getText("b>c"));
		// Root text is expected to be only top, without the nested deep.
		assertEquals("top", parser.getRootText());
	}

	@Test
	public void rejectsMalformedXml() {
		assertThrows(DocumentException.class, () -> new DomParser("<a><b></a>"));
	}

	@Test
	public void doesNotReadExternalEntity() throws Exception {
		File secret = File.createTempFile("secret", ".txt");
		secret.deleteOnExit();
		Files.write(secret.toPath(), "secret".getBytes("UTF-8"));
		// The entity points at a temporary file through a file URI; parsing must not place that
		// file's contents in the text.
		String xml = "<!DOCTYPE a [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]><a>&x;</a>";
		assertFalse(new DomParser(xml).getRootText().contains("secret"));
	}
}
