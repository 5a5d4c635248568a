package com.game.idiomhero.model;

/** Result of award_chips. */
public class AwardChipsInfo {
}
