package oracle.webcenter.sync.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents a suggestion with a score and proximity values. The proximity value indicates how close it is
 * to the root of the entity tree for folders or, for files, to the folder where it is. A larger value means 
 * it is closer to its root. The score indicates how likely it is that the suggestion is the one the system is
 * looking after (e.g. the one most likely to be the target of a move operation by the user).
 * 
 * @param <T> The type of suggestion.
 */
public class Suggestion<T extends SyncDTO> extends SyncDTO {

    /**
     * Descending order comparator for score.
     */
    public static final Comparator<Suggestion<?>> SCORE_COMPARATOR = new Comparator<Suggestion<?>>() {
        @Override
        public int compare(Suggestion<?> o1, Suggestion<?> o2) {
            // Arguments are swapped to put higher scores first. A null suggestion counts as 0, so
            // it sorts after 0.5 but before -0.5.
            return Double.compare(score(o2), score(o1));
        }
    };
    /**
     * Descending order comparator for proximity.
     */
    public static final Comparator<Suggestion<?>> PROXIMITY_COMPARATOR = new Comparator<Suggestion<?>>() {
        @Override
        public int compare(Suggestion<?> o1, Suggestion<?> o2) {
            return Double.compare(proximity(o2), proximity(o1));
        }
    };

    private T suggested;
    private double score;
    private double proximity;

    /**
     * Default constructor.
     */
    public Suggestion() {
    }

    /**
     * Constructor for suggestion.
     * 
     * @param suggested Suggested item
     * @param score Suggestion score
     * @param proximity Suggestion proximity
     */
    public Suggestion(T suggested, double score, double proximity) {
        this.suggested = suggested;
        this.score = score;
        this.proximity = proximity;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getProximity() {
        return proximity;
    }

    public void setProximity(double proximity) {
        this.proximity = proximity;
    }

    public T getSuggested() {
        return suggested;
    }

    public void setSuggested(T suggested) {
        this.suggested = suggested;
    }

    /**
     * Handles null values for Suggestion. Returns the score of s, or 0 if s is null.
     */
    public static final double score(Suggestion<?> s) {
        return s != null ? s.score : 0.0;
    }

    /**
     * Handles null values for Suggestion. Returns the proximity of s, or 0 if s is null.
     */
    public static final double proximity(Suggestion<?> s) {
        return s != null ? s.proximity : 0.0;
    }

    /**
     * Sorts two suggestion lists which may contain duplicates using the supplied comparator, then merges
     * them (using {@link #SCORE_COMPARATOR}) into a single list with no duplication.
     * 
     * @param <A> Suggestion type parameter
     * @param suggestions1 First list of suggestions
     * @param suggestions2 Second list of suggestions
     * @param comparator Comparator to use
     * 
     * @return List of suggestions without duplicates
     */
    public static final <A extends SyncDTO> List<Suggestion<A>> merge(List<Suggestion<A>> suggestions1,
            List<Suggestion<A>> suggestions2, Comparator<Suggestion<?>> comparator) {

        // Both input lists are sorted in place, so callers see them reordered.
        Collections.sort(suggestions1, comparator);
        Collections.sort(suggestions2, comparator);
        int sz1 = suggestions1.size();
        int sz2 = suggestions2.size();
        int size = sz1 + sz2;
        List<Suggestion<A>> merged = new ArrayList<Suggestion<A>>(size);
        // Deduplication is by the suggested items' equals/hashCode, not by the Suggestion
        // wrappers.
        Set<SyncDTO> seen = new HashSet<SyncDTO>(size);

        // Two-pointer merge: each pass takes one head and advances only that list, until both
        // lists are exhausted.
        for (int i = 0, j = 0; i < sz1 || j < sz2;) {
            int comp = 0;
            Suggestion<A> suggestion1 = i < sz1 ? suggestions1.get(i) : null;
            Suggestion<A> suggestion2 = j < sz2 ? suggestions2.get(j) : null;
            Suggestion<A> candidate = null;
            if (suggestion1 != null && suggestion2 != null) {
                comp = SCORE_COMPARATOR.compare(suggestion1, suggestion2);
            }
            // On a score tie, or once list 2 is exhausted, list 1's head is taken. If both offer
            // folder F at 0.8, the copy from suggestions1 is kept.
            if (comp <= 0 && suggestion1 != null) {
                candidate = suggestion1;
                ++i;
            } else if (suggestion2 != null) {
                candidate = suggestion2;
                ++j;
            }
            // The first occurrence wins. When both lists are sorted by SCORE_COMPARATOR, this
            // keeps the highest-scored copy of each item.
            if (candidate != null && !seen.contains(candidate.suggested)) {
                seen.add(candidate.suggested);
                merged.add(candidate);
            }
        }
        return merged;
    }
}
