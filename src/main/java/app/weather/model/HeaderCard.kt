package app.weather.model

/**
 * The first row of a card list: a gap above the cards, bound by spacer.SpacerBinder.
 */
class HeaderCard
