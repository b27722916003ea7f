/*
 * Passes both paths to Junrar.extract and prints any exception instead of throwing it.
 */
package com.github.junrar.testutil;

import com.github.junrar.Junrar;

/**
 * Stand-in: the app's copy of junrar's ExtractArchive, which current junrar no longer ships. It
 * hands the work on to com.github.junrar:junrar.
 */
public class ExtractArchive {

	public interface ExtractCompleteListenter {
		void extractComplete(boolean success);
	}

	public void extractArchive(String archive, String destination) {
		try {
			Junrar.extract(archive, destination);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
