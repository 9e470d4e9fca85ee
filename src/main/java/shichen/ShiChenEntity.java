package shichen;

/**
 * The row of the almanac tab's list that shows today's two-hour periods card; the card reads the
 * clock itself, so the row carries no data.
 */
public class ShiChenEntity {
}
