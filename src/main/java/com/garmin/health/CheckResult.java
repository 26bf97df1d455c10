package com.garmin.health;

/**
 * Result of a single named check, with its requirement level, status and an optional message.
 */
public class CheckResult {
    /**
     * A new check starts as SKIPPED, with a null message until one is set.
     */
    public CheckResult(String name, RequirementLevel level) {
        this.name = name;
        this.level = level;
        status = CheckStatus.SKIPPED;
    }

    /**
     * LEVELS
     * -----------------------------
     * REQUIRED - A check that is required to pass
     * OPTIONAL - A check that is not required to pass
     */
    public enum RequirementLevel {
        REQUIRED,  // A check that is required to pass
        OPTIONAL;  // A check that is not required to pass
    };

    /**
     * STATUS
     * -----------------------------
     * SKIPPED - A check that did not run and should be ignored
     * WARNING - A check that failed but was not required
     * FAILED - A check that failed
     * PASSED - A check that passed
     */
    public enum CheckStatus {
        SKIPPED,  // A check that did not run and should be ignored
        WARNING,  // A check that failed, but was not required
        FAILED,   // A check that failed
        PASSED;    // A check that passed
    };

    /**
     * Get the name of the check
     */
    public String getName() {
        return name;
    }

    /**
     * Get the level of this check
     */
    public RequirementLevel getLevel() {
        return level;
    }

    /**
     * Get the message associated with this check.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Get the status of this check
     */
    public CheckStatus getStatus() {
        return status;
    }

    /**
     * Computed string representation
     */
    @Override
    public String toString() {
        // The message is not included.
        return getName() + " - Level: " + getLevel() + " Status: " + getStatus();
    }

    public void setMessage(String message) {
        this.message = message;
    }
    /**
     * Nothing here derives the status from the level; callers set WARNING or FAILED themselves.
     */
    public void setStatus(CheckStatus status) { this.status = status; }

    private final String name;
    private final RequirementLevel level;
    private String message;
    private CheckStatus status;
}
