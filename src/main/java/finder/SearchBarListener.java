package finder;

/**
 * Marks a screen that takes its queries from the search bar: the SearchView hands the query to the
 * screen as a search intent. Nothing calls the screen through this type.
 */
public interface SearchBarListener {
}
