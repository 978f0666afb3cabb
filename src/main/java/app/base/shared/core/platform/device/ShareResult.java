package app.base.shared.core.platform.device;

/**
 * Outcome of a share, handed on after the storage migration. Nothing creates one yet.
 */
public class ShareResult {
}
