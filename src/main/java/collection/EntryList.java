package collection;

import java.util.ArrayList;

/** A list of entries. */
public class EntryList extends ArrayList<Object> {
}
