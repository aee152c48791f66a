package uk.calnotra.android.presenter.presentation;

/**
 * <code>Exception</code> for handling {@link Presentation}s.
 */
public class PresentationException extends RuntimeException {

	/**
	 * Because this extends RuntimeException, the throws clause on Presentation.getPresentation
	 * does not force callers to catch it.
	 */
	private static final long serialVersionUID = -2941951297708225074L;

	public PresentationException() {
		super();
	}

	/**
	 * @param detailMessage
	 * @param throwable
	 */
	public PresentationException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * @param detailMessage
	 */
	public PresentationException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * @param throwable
	 */
	public PresentationException(Throwable throwable) {
		super(throwable);
	}

}
