package com.braravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.braravik.omapmobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Every layout of R.layout that the code uses inflates in an activity, as the screens inflate them. */
public class LayoutsTest extends AppTest {
	@Test
	public void everyUsedLayoutInflates() throws Exception {
		Set<String> used = used(), failed = new TreeSet<>();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		int inflated = 0;
		for (Field f : R.layout.class.getFields()) {
			if (!used.remove(f.getName())) continue;
			try {
				assertNotNull(inflater.inflate(f.getInt(null), new FrameLayout(activity), false));
				inflated++;
			} catch (Exception e) {
				failed.add(f.getName() + ": " + e);
			}
		}
		assertEquals("used but not in R.layout", "[]", used.toString());
		assertEquals("[]", failed.toString());
		System.out.println("[layouts] inflated " + inflated);
	}

	/** names in R.layout.NAME of the app's sources and the stand-ins */
	static Set<String> used() throws IOException {
		Set<String> names = new TreeSet<>();
		Pattern p = Pattern.compile("R\\.layout\\.(\\w+)");
		for (String root : new String[]{"src/main/java", "stubs"})
			try (Stream<Path> files = Files.walk(Paths.get(root))) {
				for (Path f : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".java"))::iterator) {
					Matcher m = p.matcher(new String(Files.readAllBytes(f), "UTF-8"));
					while (m.find()) names.add(m.group(1));
				}
			}
		return names;
	}
}
