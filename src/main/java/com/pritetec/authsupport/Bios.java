/*
 * Wraps a list of Bio entries that is created on first access.
 */
package com.pritetec.authsupport;

import java.util.ArrayList;
import java.util.List;

public class Bios {
 protected List<Bio> bio;

 public List<Bio> getBio() {
	 // Creating the list on demand means getBio() never returns null, and callers add entries to
	 // the returned list directly.
	 if (bio == null) {
		 bio = new ArrayList<Bio>();
	 }
	 return bio;
 }
}
