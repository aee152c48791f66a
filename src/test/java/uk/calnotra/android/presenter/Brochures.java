package uk.calnotra.android.presenter;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Test helper: makes presentation folders as the downloader leaves them, with the sample images
 * of the brochure-server stand-in.
 */
final class Brochures {
	static final File IMAGES = new File("stubs/brochure-server/data/images");

	private Brochures() {
	}

	/** external storage / presentationDirectory, made if absent */
	static File directory() {
		File dir = new File(Environment.getExternalStorageDirectory(), "brochures");
		dir.mkdirs();
		return dir;
	}

	/** Makes folder {@code name} in {@code parent} holding a presentation with one slide a description. */
	@SuppressWarnings("unchecked")
	static File make(File parent, String name, String id, String... descriptions) throws IOException {
		File dir = new File(parent, name);
		dir.mkdirs();
		JSONArray slides = new JSONArray();
		for (int i = 0; i < descriptions.length; i++) {
			String src = "slide-" + (i + 1) + ".png";
			copy(new File(IMAGES, (i % 3 + 1) + ".png"), new File(dir, src));
			JSONObject slide = new JSONObject();
			slide.put("src", src);
			slide.put("description", descriptions[i]);
			slides.add(slide);
		}
		copy(new File(IMAGES, "1.png"), new File(dir, ".thumbnail.png"));
		copy(new File(IMAGES, "2.png"), new File(dir, ".logo.png"));
		JSONObject root = new JSONObject();
		root.put("id", id);
		root.put("title", "Title of " + id);
		root.put("thumbnail", ".thumbnail.png");
		root.put("logo", ".logo.png");
		root.put("slides", slides);
		Files.write(new File(dir, ".presentation").toPath(), root.toJSONString().getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	private static void copy(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
