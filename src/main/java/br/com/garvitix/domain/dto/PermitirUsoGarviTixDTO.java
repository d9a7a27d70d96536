/*
 * Carries one permitir flag to and from JSON under the key permitir, and leaves the key out
 * whenever the value is null. The accessors, equals, hashCode and toString are written by hand, so
 * the annotations add the constructors and the builder.
 */
package br.com.garvitix.domain.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PermitirUsoGarviTixDTO implements Serializable {
	private static final long serialVersionUID = 6239278863717320629L;

	@JsonProperty("permitir")
	private Boolean permitir = false;

	public Boolean getPermitir() {
		return permitir;
	}

	@JsonProperty("permitir")
	public void setPermitir(final Boolean permitir) {
		this.permitir = permitir;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof PermitirUsoGarviTixDTO)) return false;
		final PermitirUsoGarviTixDTO other = (PermitirUsoGarviTixDTO) o;
		if (!other.canEqual((Object) this)) return false;
		final Object this$permitir = this.getPermitir();
		final Object other$permitir = other.getPermitir();
		if (this$permitir == null ? other$permitir != null : !this$permitir.equals(other$permitir)) return false;
		return true;
	}

	protected boolean canEqual(final Object other) {return other instanceof PermitirUsoGarviTixDTO;}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $permitir = this.getPermitir();
		// A null flag gives 59+43=102, while true or false gives 59 plus Boolean's own hash.
		result = result * PRIME + ($permitir == null ? 43 : $permitir.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "PermitirUsoGarviTixDTO(permitir=" + this.getPermitir() + ")";
	}
}
