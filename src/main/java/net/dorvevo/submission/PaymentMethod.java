/*
 * Lists the accepted payment methods. Each constant must override the abstract toString to supply
 * its display label, while name() keeps the constant name.
 */
package net.dorvevo.submission;

public enum PaymentMethod {

	CHECK {
		@Override
		public String toString() {
			return "Check";
		}
	},
	
	SEND_INVOICE {
		@Override
		public String toString() {
			return "Send Invoice";
		}
	},
	
	PURCHASE_ORDER {
		@Override
		public String toString() {
			return "Purchase Order";
		}
	},
	
	CREDIT_CARD {
		@Override
		public String toString() {
			return "Credit Card";
		}
	};
	
	@Override
	public abstract String toString();
}
