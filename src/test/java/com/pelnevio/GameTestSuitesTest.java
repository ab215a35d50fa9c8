package com.pelnevio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Every game test the mod registers runs through the host's `test runall`, and all pass. */
class GameTestSuitesTest {
    @Test
    void runAllReportsEveryGameTestPassed() throws Exception {
        List<String> told = Host.server().run("test runall");
        // The count has to change whenever a game test is added or removed.
        assertEquals("19 passed, 0 failed", told.get(told.size() - 1), String.join("\n", told));
    }
}
